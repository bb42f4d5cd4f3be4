package net.bridario.core.v1.commons.streaming;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A MediaPlayer that keeps track of its state, so callers can ask what it may do next. A new
 * player is EMPTY; with a source it is CREATED, then PREPARED once prepared, STARTED, PAUSED or
 * STOPPED as it is driven, and ERROR after a failure; once released it holds nothing usable: EMPTY.
 */
public class StatefulMediaPlayer extends MediaPlayer {

	public enum MPStates {
		CREATED, PREPARED, STARTED, PAUSED, STOPPED, EMPTY, ERROR
	}

	private MPStates mState;

	/**
	 * A player with no data source yet.
	 */
	public StatefulMediaPlayer() {
		super();
		mState = MPStates.EMPTY;
	}

	/**
	 * With its source set, the player is ready to be prepared.
	 */
	@Override
	public void setDataSource(String path) throws IOException {
		super.setDataSource(path);
		mState = MPStates.CREATED;
	}

	/**
	 * For the states the player reaches through its listeners: PREPARED and ERROR.
	 */
	public void setState(MPStates state) {
		mState = state;
	}

	@Override
	public void start() {
		super.start();
		mState = MPStates.STARTED;
	}

	@Override
	public void pause() {
		super.pause();
		mState = MPStates.PAUSED;
	}

	@Override
	public void stop() {
		super.stop();
		mState = MPStates.STOPPED;
	}

	@Override
	public void release() {
		super.release();
		mState = MPStates.EMPTY;
	}

	public boolean isCreated() {
		return mState == MPStates.CREATED;
	}

	public boolean isEmpty() {
		return mState == MPStates.EMPTY;
	}

	public boolean isPrepared() {
		return mState == MPStates.PREPARED;
	}

	public boolean isStarted() {
		return mState == MPStates.STARTED;
	}

	public boolean isPaused() {
		return mState == MPStates.PAUSED;
	}

	public boolean isStopped() {
		return mState == MPStates.STOPPED;
	}

	/**
	 * True only while started. MediaPlayer.isPlaying throws in the error state and in the states
	 * before prepare, where this answers false.
	 */
	@Override
	public boolean isPlaying() {
		return mState == MPStates.STARTED;
	}
}
