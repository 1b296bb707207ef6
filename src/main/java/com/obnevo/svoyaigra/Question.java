package com.obnevo.svoyaigra;

import java.util.ArrayList;

/**
 * One question on the board: its text, accepted answers and price step; onBoard stays true while the
 * question is still on the board.
 */
public class Question {
	int id;
	int categoryId;
	String text;
	ArrayList answers;
	int price;
	boolean auction;
	boolean cat;
	boolean onBoard = true;
	int column;
	int row;

	public Question(int id, int categoryId, String text, ArrayList answers, int price) {
		this.id = id;
		this.categoryId = categoryId;
		this.text = text;
		this.answers = answers;
		this.price = price;
	}
}
