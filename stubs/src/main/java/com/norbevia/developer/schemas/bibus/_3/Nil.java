/* Stand-in for the reporting server's web-service schema type: an object that stands for no object. */
package com.norbevia.developer.schemas.bibus._3;

public class Nil extends BaseClass {
}
