/*
 * Empty interface with no members; PathType lists it among its supertypes.
 */
package com.ralvenia.spotlight.jalise.ui;

public interface PathUpdater {

}
