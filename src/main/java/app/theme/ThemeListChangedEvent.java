package app.theme;

/**
 * Event sent when a theme is added to or removed from the theme list.
 */
public class ThemeListChangedEvent {
}
