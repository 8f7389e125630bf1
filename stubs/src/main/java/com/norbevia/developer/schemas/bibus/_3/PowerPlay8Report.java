/* Stand-in for the reporting server's web-service schema type: a legacy cube report. */
package com.norbevia.developer.schemas.bibus._3;

public class PowerPlay8Report extends BasePowerPlay8Report {
}
