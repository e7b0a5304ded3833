/*
 * Holds one image bucket: its name, id and the Photo objects added to it, in the order addPhoto
 * received them.
 */
package jy.telvaro.views.pic;

import java.util.ArrayList;

public class Album {
	private long id;
	private String name;
	private ArrayList<Photo> photos = new ArrayList<Photo>();
	
	public String getName(){
		return name;
	}
	
	public void setId(long id){
		this.id = id;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void addPhoto(Photo p) {
		photos.add(p);
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Photo> getPhotos(){
		return photos;
	}
	
	public long getPhotoCount(){
		return photos == null ? 0 : photos.size();
	}
}
