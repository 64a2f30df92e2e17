/*
 * Carries no fields, so an instance signals only through its type.
 */
package com.studio.popmusic.event;

public class OnPanelCollapsed {
}
