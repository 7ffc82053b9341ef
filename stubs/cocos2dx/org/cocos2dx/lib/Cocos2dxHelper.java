// Stand-in for the Cocos2d-x Java library (org.cocos2dx.lib.Cocos2dxHelper): only what the project calls.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public interface Cocos2dxHelperListener {
        void showDialog(String title, String message);

        void runOnGLThread(Runnable runnable);
    }
}
