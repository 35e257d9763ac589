package com.lanrefen.commons.example;

/**
 * A row of table item. DbUtil.getListByKey matches each column to a field and fills it through
 * its setter.
 */
public class Item {

	private int id;

	private String name;

	private int qty;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public String toString() {
		return new StringBuilder("Item[id=").append(id).append(", name=").append(name).append(", qty=").append(qty)
				.append("]").toString();
	}

}
