// Stand-in for the platform's image helper.
package com.torneno.tempo.util;

public class ImageHelper {
}
