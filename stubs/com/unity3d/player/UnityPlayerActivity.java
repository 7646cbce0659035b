// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity (the Unity engine is not served by any registry here):
// a plain Activity that the game's TOUnityPlayerActivity extends; no code calls any Unity member on it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
