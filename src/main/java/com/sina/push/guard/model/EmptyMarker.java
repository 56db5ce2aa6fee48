/*
 * Package-private class with no members.
 */
package com.sina.push.guard.model;

class EmptyMarker {
}
