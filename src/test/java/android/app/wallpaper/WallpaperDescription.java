/*
 * Test helper: Robolectric 4.18.1's wallpaper manager shadow names this SDK 36 class, which the
 * SDK 35 jar lacks; without it the wallpaper manager cannot load under Robolectric.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
