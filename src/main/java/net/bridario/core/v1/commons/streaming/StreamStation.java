package net.bridario.core.v1.commons.streaming;

/**
 * A radio stream: the label shown for it and the URL it is played from.
 */
public class StreamStation {

	private String mStationLabel;
	private String mStationUrl;

	public StreamStation(String stationLabel, String stationUrl) {
		mStationLabel = stationLabel;
		mStationUrl = stationUrl;
	}

	public String getStationLabel() {
		return mStationLabel;
	}

	public void setStationLabel(String stationLabel) {
		mStationLabel = stationLabel;
	}

	public String getStationUrl() {
		return mStationUrl;
	}

	public void setStationUrl(String stationUrl) {
		mStationUrl = stationUrl;
	}
}
