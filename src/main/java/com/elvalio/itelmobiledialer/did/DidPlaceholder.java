/*
 * Declares an empty package-private class with no members.
 */
package com.elvalio.itelmobiledialer.did;

class DidPlaceholder {

}
