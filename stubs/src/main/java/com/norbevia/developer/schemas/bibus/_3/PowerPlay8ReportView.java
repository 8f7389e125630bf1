/* Stand-in for the reporting server's web-service schema type: a view of a legacy cube report. */
package com.norbevia.developer.schemas.bibus._3;

public class PowerPlay8ReportView extends BasePowerPlay8Report {
}
