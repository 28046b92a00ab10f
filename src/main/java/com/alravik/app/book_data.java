/*
 * Holds one book entry for book_dapter: its name, numeric id, display name and a star flag.
 */
package com.alravik.app;

public class book_data
{
	String book_name;
	int bookid = 0;
	String Es7a7name = "";
	/**
	 * book_dapter styles a row as marked only when star is 1.
	 */
	int star = 0;

	public book_data(String _book_name, int _bookid, String _Es7a7name, int _star) 
	{
		super();
		book_name = _book_name;
		bookid = _bookid;
		Es7a7name = _Es7a7name;
		star = _star;
	}
	
	public String get_book_name() {
		return book_name;
	}
	public void set_book_name(String _book_name) {
		book_name = _book_name;
	}

	public int get_bookid() {
		return bookid;
	}
	public void set_bookid(int _bookid) {
		bookid = _bookid;
	}

	public String get_Es7a7name() {
		return Es7a7name;
	}
	public void set_Es7a7name(String _Es7a7name) {
		Es7a7name = _Es7a7name;
	}

	public int get_star() {
		return star;
	}
	public void set_star(int _star) {
		star = _star;
	}
}
