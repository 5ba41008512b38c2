/*
 * Empty class with no members or behaviour.
 */
package com.elvalio.api.fileApi;

class PlaceholderHolder {
}
