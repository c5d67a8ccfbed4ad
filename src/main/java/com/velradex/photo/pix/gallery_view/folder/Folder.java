/*
 * Groups photo file paths under one folder name; each added path is wrapped in a Photo and
 * appended in call order.
 */
package com.velradex.photo.pix.gallery_view.folder;

import java.util.ArrayList;

public class Folder {

	private String name;
	private ArrayList<Photo> photos = new ArrayList<Photo>();

	String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	
	/**
	 * Add photo
	 */
	public void addPhoto(String path) {
		Photo photo = new Photo();
		photo.setPath(path);
		photos.add(photo);
	}

	/**
	 * @return photos
	 */
	public ArrayList<Photo> getPhotos() {
		// Returns the list itself, so changes made by callers show up here.
		return photos;
	}

	
	/**
	 * Photo. Getter and Setter
	 */
	public class Photo {
		String path;

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}
	}
}
