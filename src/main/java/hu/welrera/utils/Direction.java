/*
 * Names the six axis directions under several aliases, each tied to a byte id from 0 to 5 that
 * drives the vector and sign lookups. Compass names and axis names share ids, so EAST and
 * X_POSITIVE behave alike.
 */
package hu.welrera.utils;

import org.bukkit.util.Vector;

public enum Direction {
	NORTH		((byte)0,"@northwards_@vikings_@polarbears_@northpole_@"),
	EAST		((byte)1,"@eastwards_@japan_@asia_@ninjas_@samurais_"),
	SOUTH		((byte)2,"@southwards_@penguins_@northpole_"),
	WEST		((byte)3,"@westwards_@wildwest_@cowboys_"),
	X_POSITIVE	((byte)1,"@x+_@+x_@100_@+00_"),
	X_NEGATIVE	((byte)3,"@x-_@-x_@-100_@-00_"),
	Y_POSITIVE	((byte)4,"@y+_@+y_@010_@0+0_"),
	Y_NEGATIVE	((byte)5,"@y-_@-y_@0-10_@0-0_"),
	Z_POSITIVE	((byte)2,"@z+_@+z_@001_@00+_"),
	Z_NEGATIVE	((byte)0,"@z-_@-z_@00-1_@00-_"),
	UP			((byte)4,"@upwards_@sky_@heaven_@heavens_@cloud_@clouds_@god_@space_@sun_@aliens_"),
	DOWN		((byte)5,"@downwards_@hell_@bottom_@deep_@deeps_@depths_@devil_")
	;
	private byte id;
	private String tags;
	
	public byte toByte(){ return id; }
	
	Direction(byte id, String tags){
		this.id = id;
		this.tags = tags;
	}
	
	/**
	 * Compares ids rather than constants, so EAST.equals(X_POSITIVE) is true; this overload is
	 * used only when the argument's static type is Direction.
	 */
	public boolean equals(Direction other){
		if(id == other.id) return true;
		return false;
	}
	
	public Vector toVector(){
		switch (id) {
		case 0: return new Vector(0, 0,-1);
		case 1: return new Vector( 1, 0, 0);
		case 2: return new Vector(0, 0, 1);
		case 3: return new Vector(-1, 0, 0);
		case 4: return new Vector(0, 1, 0);
		case 5: return new Vector(0,-1, 0);
		}
		return null;
	}
	
	public boolean isPositive(){
		if(id == 1 || id == 2 || id == 4) return true;
		return false;
	}
	
	public static Direction parse(String string){
		string = string.toLowerCase();
		for(Direction dir : Direction.values()){
			if(dir.name().equalsIgnoreCase(string)) return dir;
			if(dir.tags.contains(("@") + string + ("_"))) return dir;
		}
		return null;
	}
}
