// Stand-in for the platform's URL context encryptor: handed to the page evaluation, unused there.
package com.torneno.url.fn;

public class UrlContextEncryptorAndEncoder {
}
