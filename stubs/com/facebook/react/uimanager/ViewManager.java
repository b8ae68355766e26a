// Stand-in for React Native's ViewManager (the host program, whose native bridge can't run here);
// no package of the app adds one.
package com.facebook.react.uimanager;

/**
 * Empty and not generic, unlike React Native's.
 */
public abstract class ViewManager {
}
