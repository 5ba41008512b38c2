/*
 * Declares a package-private class with no fields or methods.
 */
package com.elvalio.itelmobiledialer.recharge.report;

class EmptyHolder {
}
