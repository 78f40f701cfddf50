// Stand-in for the ssy185 channel SDK's exit listener: the game's own exit screen.
package com.ssy185.sdk;

public interface SuperSYExitListener {
    void onGameExit();
}
