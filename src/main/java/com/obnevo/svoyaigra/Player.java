package com.obnevo.svoyaigra;

/**
 * A roster or ranking record: name, level, score, wins, losses, games and flags.
 */
public class Player {
	String name;
	int level;
	int score;
	int wins;
	int losses;
	int games;
	int flags;

	/**
	 * Values are stored as given, with no range checks.
	 */
	public Player(String name, int level, int score, int wins, int losses, int games, int flags) {
		this.name = name;
		this.level = level;
		this.score = score;
		this.wins = wins;
		this.losses = losses;
		this.games = games;
		this.flags = flags;
	}
}
