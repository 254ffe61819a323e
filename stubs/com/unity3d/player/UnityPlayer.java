// Stand-in for Unity's player class, which is not rebuilt here. The SDK only checks that this class
// can be loaded to tell a Unity build; the unity-test run puts it on the class path.
package com.unity3d.player;

/**
 * Has none of the members of Unity's real player class.
 */
public class UnityPlayer {
}
