package be.obnonia.homecontrol;

import be.obnonia.homecontrol.ui.MediaPlayer_Last;

/**
 * The live view player CameraScrn picks below API 21. It stands in for a native decoder player,
 * which is not rebuilt: it is the same player as MediaPlayer_Last.
 */
public class VideoPlayer extends MediaPlayer_Last {
}
