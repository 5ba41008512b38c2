/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.elvalio.itelmobiledialer.profile;

class ProfileHelper {
}
