/*
 * Holds a theme title and an initially empty answers list. The constructor trims the text, drops
 * one trailing period and splits a single-line title longer than 15 characters into two lines at a
 * word.
 */
package com.obnevo.svoyaigra;

import java.util.ArrayList;

public class Round {
	int number;
	int level;
	
	public boolean answered;
	
	String text;
	
	ArrayList answers;
	
	public Round(int number, int level, String text) {
		this.number = number;
		
		text = text.trim();
		if (text.endsWith(".")) {
			text = text.substring(0, text.length() - 1);
		}
		
		this.text = text;
		
		this.level = level;
		
		// long single-line text is wrapped into two lines at a word boundary
		if (text.length() > 15 && !text.contains("\n")) {
			int len = 14;
			boolean done = false;
			
			while (!done && len > 1) {
				String[] words = text.split(" ");
				
				String s1 = "", s2 = "";
				
				for (String word : words) {
					if (word.trim().length() > 0) {
						// A word joins the first line while it is at most len long, so that line
						// can run past len: with len 14, "Famous Inventors and Their Machines"
						// gives "Famous Inventors" (16) and then the rest.
						if (s1.length() > len) {
							s2 += ("".equals(s2) ? "" : " ") + word;
						} else {
							s1 += ("".equals(s1) ? "" : " ") + word;
						}
					}
				}
				
				done = (s2.length() > 0);
				len--;
				
				// A single word never reaches the second line, so the loop runs len down to 1 and
				// leaves the word whole, as with "Supercalifragilistic".
				if (done || len <= 1) {
					this.text = s1 + (s2.length() > 0 ? ("\n" + s2) : "");
				}
			}
		}
				
		answers = new ArrayList();
	}
}
