/*
 * Abstract full-screen listener joining the base listener with video completion.
 */
package com.weltalin.ad.sdk.core.listener;

import com.weltalin.ad.sdk.core.interfaces.IFullScreenAdListener;

public abstract class FullScreenAdListener extends AdListener implements IFullScreenAdListener {
}
