/*
 * Holds one catalogue row as nine string fields taken by position from a list, and orders items by
 * title using case-sensitive String comparison, so sorting a list puts it in title order.
 */
package src;

import java.util.ArrayList;

public class BiblioItem implements Comparable<BiblioItem> {

	String responsible;
	String checkOutDate;
	String code;
	String title;
	String author;
	String topic;
	String language;
	String contributor;
	String donationDate;
	
	/**
	 * The list needs at least nine entries or this throws IndexOutOfBoundsException; any entries
	 * after the ninth are ignored.
	 */
	public BiblioItem(ArrayList<String> data) {
		this.responsible = data.get(0);
		this.checkOutDate = data.get(1);
		this.code = data.get(2);
		this.title = data.get(3);
		this.author = data.get(4);
		this.topic = data.get(5);
		this.language = data.get(6);
		this.contributor = data.get(7);
		this.donationDate = data.get(8);
	}
	
	@Override
	public int compareTo(BiblioItem item) {
		return this.title.compareTo(item.title);
	}
}
