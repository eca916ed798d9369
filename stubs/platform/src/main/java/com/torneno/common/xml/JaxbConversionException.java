// Stand-in for the platform's XML conversion failure: a checked exception.
package com.torneno.common.xml;

public class JaxbConversionException extends Exception {
}
