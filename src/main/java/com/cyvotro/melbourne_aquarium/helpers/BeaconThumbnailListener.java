/*
 * Callback receiving a thumbnail URL once a beacon thumbnail task finishes.
 */
package com.cyvotro.melbourne_aquarium.helpers;

public interface BeaconThumbnailListener {
	void beaconThumbnailTaskComplete(String thumbnailURL);
}
