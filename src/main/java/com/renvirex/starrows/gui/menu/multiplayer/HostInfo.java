/*
 * Shared holder of a room name and password, created lazily on the first getInstance call.
 */
package com.renvirex.starrows.gui.menu.multiplayer;

public class HostInfo {
	public String roomName;
	public String roomPassword;
	private static HostInfo instance = null;
	
    public static HostInfo getInstance() {
    	if(instance==null)
    		instance=new HostInfo();
        return instance;
    }
}
