/*
 * Entity mapped to table car with a two-part key: id from this class as column car_id, and region
 * inherited from MappedBase. The unmapped boolean and array fields serve the ObjUtil conversions.
 */
package com.lanrefen.commons.util;

import com.lanrefen.commons.domain.Entity;

@Table(name = "car", key = { "id", "region" })
public class MappedCar extends MappedBase implements Entity, Cloneable {

	private static final long serialVersionUID = 1L;

	@Fieldable(column = "car_id")
	private Integer id;
	@Fieldable
	private int seats;
	private boolean used;
	private String[] tags;
	private int[] sizes;

	// Key values joined by TableUtil, for example 7,north.
	public String getEntityId() {
		return TableUtil.getEntityId(this);
	}

	// Shallow copy through Object.clone; because the class implements Cloneable the catch is not
	// reached, and the arrays are shared with the copy.
	public MappedCar clone() {
		try {
			return (MappedCar) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public int getSeats() { return seats; }
	public void setSeats(int seats) { this.seats = seats; }
	public boolean getUsed() { return used; }
	public void setUsed(boolean used) { this.used = used; }
	public String[] getTags() { return tags; }
	public void setTags(String[] tags) { this.tags = tags; }
	public int[] getSizes() { return sizes; }
	public void setSizes(int[] sizes) { this.sizes = sizes; }

}
