package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its method
 * signatures; on the Android 15 runtime the class is missing and WallpaperManager fails to load.
 * This empty class lets the shadow load.
 */
public final class WallpaperDescription {
}
