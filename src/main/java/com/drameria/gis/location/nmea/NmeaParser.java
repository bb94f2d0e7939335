/*
 * Accumulates raw NMEA bytes from successive feed calls in a fixed 2048-byte buffer and turns
 * complete, checksum-valid sentences into data records appended to records. feed appends each
 * chunk and runs parseBuffer, which walks the buffer backwards, hands each finished sentence to
 * parseSentence by its identifier and keeps a trailing unfinished sentence for the next call.
 * parseSentence strips line endings, checks the checksum and splits fields itself for RMC, GGA,
 * GLL and VTG, passing GSA and GSV to their own methods. GSV sentences are gathered across calls
 * in shared state until a whole group has arrived.
 */
package com.drameria.gis.location.nmea;

import java.util.Date;
import java.util.Vector;

final class NmeaParser {
	/**
	 * Each successfully parsed sentence appends one record here; nothing in this class removes
	 * them.
	 */
	public final Vector records = new Vector();
	/**
	 * Only the first bufferLength bytes are meaningful; after a pass that gets past the 16-byte
	 * check, at most a trailing unfinished sentence starting at '$' remains.
	 */
	private final byte[] buffer = new byte[2048];
	private int bufferLength = 0;
	/**
	 * Numbers from the second field of the GSV sentences received so far in the current group; the
	 * group is complete when its size equals the first field.
	 */
	private final Vector satelliteIds = new Vector();
	/**
	 * One record reused for every GSV group: its satellite list is emptied when a new group
	 * starts, and this same instance is appended to records each time a group completes.
	 */
	private final NMEAGPGSVDataRecord gsvRecord = new NMEAGPGSVDataRecord();

	/**
	 * Converts ddmm.mmmm to signed decimal degrees, with the first two characters as degrees and
	 * the rest as minutes: "4807.038" with "N" gives 48 + 7.038/60 = 48.1173, negated for "S". Any
	 * parse failure, such as an empty or too-short field, yields 0.0.
	 */
	private static double parseLatitude(String latst, String side) {
		double degs = 0.0;
		try {
			int pos = 2;
			double deg = Double.parseDouble(latst.substring(0, pos));
			String minst = latst.substring(pos, latst.length());
			double mins = Double.parseDouble(minst);
			degs = deg + mins / 60.0D;
			if (side.equalsIgnoreCase("S"))
				degs = -degs;
		} catch (Exception e) {
		}

		return degs;
	}

	/**
	 * Reads fields by position: mode, fix mode, twelve satellite ID slots, then PDOP, HDOP and
	 * VDOP, the last ending at ',' or '*'. Empty fields keep the record's defaults; a missing
	 * comma makes substring throw, which reaches parseBuffer. Returns the GSA bit 4 after
	 * appending a record.
	 */
	private short parseGSA(String s) {
		NMEAGPGSADataRecord record = new NMEAGPGSADataRecord();
		int delimiter1 = s.indexOf(',');
		int delimiter2 = s.indexOf(',', delimiter1 + 1);

		String modeStr = s.substring(delimiter1 + 1, delimiter2);

		int delimiter3 = s.indexOf(',', delimiter2 + 1);

		String opModeStr = s.substring(delimiter2 + 1, delimiter3);

		String[] satellitePRNs = new String[12];
		// Each slot ends at the next comma, so exactly twelve fields are consumed even when they
		// are empty.
		for (int i = 0; i < 12; i++) {
			int delimiter = s.indexOf(',', delimiter3 + 1);
			satellitePRNs[i] = s.substring(delimiter3 + 1, delimiter);
			delimiter3 = delimiter;
		}

		int delimiter4 = s.indexOf(',', delimiter3 + 1);
		String PDOPstr = s.substring(delimiter3 + 1, delimiter4);

		int delimiter5 = s.indexOf(',', delimiter4 + 1);
		String HDOPstr = s.substring(delimiter4 + 1, delimiter5);

		int delimiter6 = s.indexOf(',', delimiter5 + 1);
		if (delimiter6 == -1) {
			delimiter6 = s.indexOf('*', delimiter5 + 1);
		}
		String VDOPstr = s.substring(delimiter5 + 1, delimiter6);

		if (modeStr.equalsIgnoreCase("M")) {
			record.manualMode = true;
		}

		if (opModeStr.length() > 0) {
			record.operationMode = Integer.parseInt(opModeStr);
		}

		for (int i = 0; i < 12; i++) {
			if (satellitePRNs[i].length() > 0) {
				record.PRNs[i] = Integer.parseInt(satellitePRNs[i]);
			}
		}

		if (PDOPstr.length() > 0) {
			record.PDOP = Double.parseDouble(PDOPstr);
		}

		if (HDOPstr.length() > 0) {
			record.HDOP = Double.parseDouble(HDOPstr);
		}

		if (VDOPstr.length() > 0) {
			record.VDOP = Double.parseDouble(VDOPstr);
		}

		this.records.addElement(record);

		return 4;
	}

	/**
	 * Scans backwards from the end for '$' and parses each sentence whose '\n' lies before the
	 * next later sentence, returning the OR of the type bits parsed (RMC 1, GGA 2, GSA 4, GSV 8,
	 * GLL 16, VTG 32). Because the scan starts at the end, the newest sentence of each type wins.
	 * Fewer than 16 buffered bytes are left untouched for the next feed.
	 */
	private int parseBuffer() {
		int res = 0;

		if (this.bufferLength < 16) {
			return res;
		}

		int offset = this.bufferLength - 1;
		int messageStart = -1;

		boolean initialOffset = true;
		while (offset > 0) {
			// search backwards for the start of a sentence
			int pos = offset;
			while (pos >= 0 && this.buffer[pos] != '$') {
				pos--;
			}
			if (pos == -1) {
				break;
			}
			// The line end is searched up to the buffer end, so it is found only when this
			// sentence is complete.
			int newline = indexOfByte(this.buffer, (byte) '\n', pos, this.bufferLength);
			if (newline != -1) {
				int comma = indexOfByte(this.buffer, (byte) ',', pos, newline);
				// newline <= offset skips a '$' whose first line end lies past the sentence just
				// handled, as when two '$' appear with no line break between them.
				if ((comma != -1) && (newline <= offset)) {
					try {
						String messageId = new String(this.buffer, pos, comma - pos);
						short messageType = 0;
						// A type already set in res, or an unknown identifier, is passed as 0, so
						// parseSentence only checks the checksum and adds nothing; this keeps one
						// record per type per pass.
						if ((messageId.equals("$GPRMC")) && ((res & 0x1) == 0)) {
							messageType = 1;
						} else if ((messageId.equals("$GPGGA")) && ((res & 0x2) == 0)) {
							messageType = 2;
						} else if ((messageId.equals("$GPGSA")) && ((res & 0x4) == 0)) {
							messageType = 4;
						} else if ((messageId.equals("$GPGSV")) && ((res & 0x8) == 0)) {
							messageType = 8;
						} else if ((messageId.equals("$GPGLL")) && ((res & 0x10) == 0)) {
							messageType = 16;
						} else if ((messageId.equals("$GPVTG")) && ((res & 0x20) == 0)) {
							messageType = 32;
						}
						int parsedMessageType = parseSentence(this.buffer, pos, newline, messageType);
						// GSV sets bit 8 only when its group completes, so earlier GSV sentences
						// of that group in this buffer are still parsed.
						res |= parsedMessageType;
						offset = pos - 1;
						// 63 is all six type bits, so scanning further back could add nothing.
						if (res == 63) {
							break;
						}
					} catch (Throwable t) {
						this.bufferLength = 0;
						return res;
					}
				} else {
					offset = pos - 1;
				}
			} else {
				// only an unfinished last sentence is kept for the next feed
				if (initialOffset) {
					messageStart = pos;
				}
				offset = --pos;
			}
			initialOffset = false;
		}

		// Without an unfinished tail everything was consumed and the buffer is emptied; otherwise
		// the tail is moved to the front, so 100 bytes with the last '$' at 90 leave 10.
		if (messageStart < 0) {
			this.bufferLength = 0;
			return res;
		}
		this.bufferLength -= messageStart;
		System.arraycopy(this.buffer, messageStart, this.buffer, 0, this.bufferLength);

		return res;
	}

	/**
	 * Appends length bytes from arr, parses, and returns the type bits found. If the chunk would
	 * fill the buffer, the bytes already kept are dropped first, so 2040 kept plus 20 new (2060 >=
	 * 2048) leaves only the 20 new bytes. A chunk longer than 2048 bytes is cut to its last 2048.
	 */
	public final int feed(byte[] arr, int length) {
		if (this.bufferLength + length >= this.buffer.length) {
			this.bufferLength = 0;
		}

		int start = 0;
		int size = length;
		if (length > this.buffer.length) {
			start = length - this.buffer.length;
			size -= start;
		}
		System.arraycopy(arr, start, this.buffer, this.bufferLength, size);
		this.bufferLength += size;

		return parseBuffer();
	}

	/**
	 * Returns the first index of value in the half-open range [start, end), or -1.
	 */
	private static int indexOfByte(byte[] arr, byte value, int start, int end) {
		for (int i = start; i < end; i++) {
			if (arr[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Every character after the leading '$' up to '*' is XORed and compared with the hex number
	 * after '*': "$AB*03" passes since 0x41 ^ 0x42 = 0x03. A sentence without '*' is accepted
	 * unchecked, and text after '*' that is not hex fails.
	 */
	private static boolean isChecksumValid(byte[] nemaSentenceArray) {
		boolean result = true;

		String fullSentence = new String(nemaSentenceArray);
		int positionOfAsterisk = fullSentence.indexOf('*');
		if (positionOfAsterisk >= 0) {
			String checkSumString = fullSentence.substring(positionOfAsterisk + 1);
			String messageString = fullSentence.substring(0, fullSentence.length() - checkSumString.length() - 1);
			int calculatedCheckSum = 0;
			for (int i = 1; i < messageString.length(); i++) {
				calculatedCheckSum ^= messageString.charAt(i);
			}
			try {
				int recivedCheckSum = Integer.parseInt(checkSumString, 16);
				result = calculatedCheckSum == recivedCheckSum;
			} catch (Exception localException) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Same as parseLatitude but with three degree digits: "01131.000" with "E" gives 11 + 31/60 =
	 * 11.5167, negated for "W".
	 */
	private static double parseLongitude(String lonst, String side) {
		double degs = 0.0D;
		try {
			int pos = 3;
			double deg = Double.parseDouble(lonst.substring(0, pos));
			String minst = lonst.substring(pos, lonst.length());
			double mins = Double.parseDouble(minst);
			degs = deg + mins / 60.0D;
			if (side.equalsIgnoreCase("W"))
				degs = -degs;
		} catch (Exception e) {
		}

		return degs;
	}

	/**
	 * Handles one sentence of a multi-sentence GSV group, taking the first field as the group's
	 * sentence count and the second as this sentence's number; a number already seen is ignored.
	 * Otherwise its satellites are appended to gsvRecord, and once as many distinct numbers as the
	 * first field have arrived, the record is appended to records and 8 is returned; until then 0
	 * is returned.
	 */
	private short parseGSV(String s) {
		int msgStart = 0;
		int delimiter1 = s.indexOf(',');
		int delimiter2 = s.indexOf(',', delimiter1 + 1);

		String satellitesInViewStr = s.substring(delimiter1 + 1, delimiter2);
		int satellitesInview = Integer.parseInt(satellitesInViewStr);
		// -1 when there is no '*', in which case no satellite blocks are read.
		int endPos = s.indexOf('*');

		int delimiter3 = s.indexOf(',', delimiter2 + 1);

		String msgNumStr = s.substring(delimiter2 + 1, delimiter3);
		Integer messageNumber = new Integer(Integer.parseInt(msgNumStr));
		if (this.satelliteIds.contains(messageNumber)) {
			msgStart = 0;
		} else {
			// The first sentence of a new group clears the satellites kept from the previous
			// group.
			if (this.satelliteIds.isEmpty()) {
				this.gsvRecord.satellites.removeAllElements();
			}
			this.satelliteIds.addElement(messageNumber);

			int delimiter5 = s.indexOf(',', delimiter3 + 1);
			String satellitesInMessage = s.substring(delimiter3 + 1, delimiter5);
			if (satellitesInMessage.length() > 0) {
				this.gsvRecord.numberOfSatelltes = Integer.parseInt(satellitesInMessage);
			}

			int iterationStart = delimiter5;
			// Reads blocks of four fields (id, elevation, azimuth, SNR); the last SNR ends at '*',
			// which puts the cursor at endPos and stops the loop.
			while (iterationStart < endPos) {
				int d1 = s.indexOf(',', iterationStart + 1);
				String prnStr = s.substring(iterationStart + 1, d1);
				iterationStart = d1;

				int d2 = s.indexOf(',', iterationStart + 1);
				String elevationStr = s.substring(iterationStart + 1, d2);
				iterationStart = d2;

				int d3 = s.indexOf(',', iterationStart + 1);
				String azimuthStr = s.substring(iterationStart + 1, d3);
				iterationStart = d3;

				int d4 = s.indexOf(',', iterationStart + 1);
				if (d4 == -1) {
					d4 = s.indexOf('*', iterationStart + 1);
				}
				String snrStr = s.substring(iterationStart + 1, d4);
				iterationStart = d4;

				Satellite sat = new Satellite();
				if (prnStr.length() > 0) {
					sat.id = Integer.parseInt(prnStr);
				}
				if (elevationStr.length() > 0) {
					sat.elevation = Integer.parseInt(elevationStr);
				}
				if (azimuthStr.length() > 0) {
					sat.azimuth = Integer.parseInt(azimuthStr);
				}

				if (snrStr.length() > 0) {
					sat.snr = Integer.parseInt(snrStr);
				}
				this.gsvRecord.satellites.addElement(sat);
			}

			// With 3 in the first field, sentences 1, 2 and 3 in any order complete the group, and
			// a repeated 2 is not counted twice.
			if (this.satelliteIds.size() == satellitesInview) {
				this.satelliteIds.removeAllElements();

				this.records.addElement(this.gsvRecord);
				msgStart = 8;
			}
		}

		return (short) msgStart;
	}

	/**
	 * Parses one sentence from its '$' at sentenceStart to its '\n' at sentenceEnd and returns the
	 * type bit handled, or 0. Sentences spanning more than 128 bytes, with a bad checksum, or with
	 * expectedType 0 add nothing. Exceptions from field parsing are not caught here and reach
	 * parseBuffer.
	 */
	private short parseSentence(byte[] nemaSentenceArray, int sentenceStart, int sentenceEnd, short expectedType) {
		short messageType = 0;

		if (sentenceEnd - sentenceStart > 128) {
			return messageType;
		}
		// This length includes the '\n'; it and a '\r' before it are dropped so the checksum text
		// ends right after the hex digits.
		int sentenceLength = sentenceEnd - sentenceStart + 1;
		if (nemaSentenceArray[sentenceEnd] == 10) {
			sentenceLength--;
		}
		if (nemaSentenceArray[(sentenceEnd - 1)] == 13) {
			sentenceLength--;
		}
		byte[] sentenceArray = new byte[sentenceLength];
		System.arraycopy(nemaSentenceArray, sentenceStart, sentenceArray, 0, sentenceArray.length);
		boolean sentenceValid = isChecksumValid(sentenceArray);
		if (sentenceValid) {
			String sentence = new String(sentenceArray);
			switch (expectedType) {
				case 1:
					NMEAGPRMCDataRecord record = new NMEAGPRMCDataRecord();
					int start = 0;
					// The first comma ends the sentence identifier, which is skipped.
					int end = sentence.indexOf(',');

					start = end;
					end = sentence.indexOf(',', start + 1);

					String timeStr = sentence.substring(start + 1, end);

					start = end;
					end = sentence.indexOf(',', start + 1);

					String statusStr = sentence.substring(start + 1, end);

					start = end;
					end = sentence.indexOf(',', start + 1);

					String latStr = sentence.substring(start + 1, end);

					start = end;
					end = sentence.indexOf(',', start + 1);

					String latHemStr = sentence.substring(start + 1, end);

					start = end;
					end = sentence.indexOf(',', start + 1);

					String lonStr = sentence.substring(start + 1, end);

					start = end;
					end = sentence.indexOf(',', start + 1);

					String lonHemStr = sentence.substring(start + 1, end);

					start = end;
					end = sentence.indexOf(',', start + 1);

					String speedStr = sentence.substring(start + 1, end);

					start = end;
					end = sentence.indexOf(',', start + 1);

					String courseStr = sentence.substring(start + 1, end);

					start = end;
					end = sentence.indexOf(',', start + 1);

					String dateStr = sentence.substring(start + 1, end);

					start = end;
					end = sentence.indexOf(',', start + 1);

					String magCourseStr = sentence.substring(start + 1, end);

					start = end;
					end = sentence.indexOf(',', start + 1);
					// The last field may be followed directly by the checksum, so '*' ends it when
					// no comma remains.
					if (end == -1) {
						end = sentence.indexOf('*', start + 1);
					}
					String magCourseSideStr = sentence.substring(start + 1, end);

					// time and date must be numeric, their values are not kept
					Integer.parseInt(timeStr.substring(0, 2));
					Integer.parseInt(timeStr.substring(2, 4));
					Integer.parseInt(timeStr.substring(4, 6));

					Integer.parseInt(dateStr.substring(0, 2));
					Integer.parseInt(dateStr.substring(2, 4));
					Integer.parseInt(dateStr.substring(4, 6));

					// The timestamp is the local clock at parse time, not the time from the
					// sentence.
					record.timeStamp = new Date();

					if (statusStr.equalsIgnoreCase("A")) {
						record.status = true;
					} else {
						record.status = false;
					}

					record.latitude = parseLatitude(latStr, latHemStr);
					record.longitude = parseLongitude(lonStr, lonHemStr);
					if (speedStr.length() > 0) {
						record.speed = Double.parseDouble(speedStr);
					}
					if (courseStr.length() > 0) {
						record.course = Double.parseDouble(courseStr);
					}
					if (magCourseStr.length() > 0) {
						record.magneticCourse = Double.parseDouble(magCourseStr);
						// A "W" flag negates the magnetic course, so 3.1 becomes -3.1.
						if (magCourseSideStr.equalsIgnoreCase("W")) {
							record.magneticCourse = (-record.magneticCourse);
						}
					}

					this.records.addElement(record);
					messageType = 1;
					break;
				case 2:
					NMEAGPGGADataRecord gpggaRecord = new NMEAGPGGADataRecord();
					int idx1 = 0;
					int idx2 = sentence.indexOf(',');

					idx1 = idx2;
					idx2 = sentence.indexOf(',', idx1 + 1);
					String strTime = sentence.substring(idx1 + 1, idx2);

					idx1 = idx2;
					idx2 = sentence.indexOf(',', idx1 + 1);
					String sLat = sentence.substring(idx1 + 1, idx2);

					idx1 = idx2;
					idx2 = sentence.indexOf(',', idx1 + 1);
					String sLatHem = sentence.substring(idx1 + 1, idx2);

					idx1 = idx2;
					idx2 = sentence.indexOf(',', idx1 + 1);
					String sLong = sentence.substring(idx1 + 1, idx2);

					idx1 = idx2;
					idx2 = sentence.indexOf(',', idx1 + 1);
					String sLongHem = sentence.substring(idx1 + 1, idx2);

					idx1 = idx2;
					idx2 = sentence.indexOf(',', idx1 + 1);
					String sReceiverMode = sentence.substring(idx1 + 1, idx2);

					idx1 = idx2;
					idx2 = sentence.indexOf(',', idx1 + 1);
					String sSatellites = sentence.substring(idx1 + 1, idx2);

					idx1 = idx2;
					idx2 = sentence.indexOf(',', idx1 + 1);
					String sHDOP = sentence.substring(idx1 + 1, idx2);

					idx1 = idx2;
					idx2 = sentence.indexOf(',', idx1 + 1);
					String sAltitude = sentence.substring(idx1 + 1, idx2);

					// the remaining fields must be present but are not used
					idx1 = idx2;
					idx2 = sentence.indexOf(',', idx1 + 1);
					sentence.substring(idx1 + 1, idx2);

					idx1 = idx2;
					idx2 = sentence.indexOf(',', idx1 + 1);
					sentence.substring(idx1 + 1, idx2);

					idx1 = idx2;
					idx2 = sentence.indexOf(',', idx1 + 1);
					sentence.substring(idx1 + 1, idx2);

					idx1 = idx2;
					idx2 = sentence.indexOf(',', idx1 + 1);
					sentence.substring(idx1 + 1, idx2);

					idx1 = idx2;
					// The final field must end at '*'; without one substring throws and
					// parseBuffer discards the buffer.
					idx2 = sentence.indexOf('*', idx1 + 1);
					sentence.substring(idx1 + 1, idx2);

					// time must be numeric, its value is not kept
					Integer.parseInt(strTime.substring(0, 2));
					Integer.parseInt(strTime.substring(2, 4));
					Integer.parseInt(strTime.substring(4, 6));

					gpggaRecord.timeStamp = new Date();
					gpggaRecord.latitude = parseLatitude(sLat, sLatHem);
					gpggaRecord.longitude = parseLongitude(sLong, sLongHem);
					// Receiver mode, satellite count, altitude and HDOP keep the record's defaults
					// when their fields are empty.
					if (sReceiverMode.length() > 0) {
						gpggaRecord.receiverMode = Integer.parseInt(sReceiverMode);
					}
					if (sSatellites.length() > 0) {
						gpggaRecord.numberOfSatellites = Integer.parseInt(sSatellites);
					}
					if (sAltitude.length() > 0) {
						gpggaRecord.altitude = Double.parseDouble(sAltitude);
					}
					if (sHDOP.length() > 0) {
						gpggaRecord.HDOP = Double.parseDouble(sHDOP);
					}
					this.records.addElement(gpggaRecord);

					messageType = 2;
					break;
				case 4:
					messageType = parseGSA(sentence);
					break;
				case 8:
					messageType = parseGSV(sentence);
					break;
				case 16:
					NMEAGPGLLDataRecord gpgllRecord = new NMEAGPGLLDataRecord();

					int p0 = 0;
					int p1 = sentence.indexOf(',');
					p0 = p1;
					p1 = sentence.indexOf(',', p0 + 1);
					String gLat = sentence.substring(p0 + 1, p1);

					p0 = p1;
					p1 = sentence.indexOf(',', p0 + 1);
					String gLatHem = sentence.substring(p0 + 1, p1);

					p0 = p1;
					p1 = sentence.indexOf(',', p0 + 1);
					String gLong = sentence.substring(p0 + 1, p1);

					p0 = p1;
					p1 = sentence.indexOf(',', p0 + 1);
					String gLongHem = sentence.substring(p0 + 1, p1);

					p0 = p1;
					p1 = sentence.indexOf(',', p0 + 1);
					String gTime = sentence.substring(p0 + 1, p1);

					p0 = p1;
					p1 = sentence.indexOf(',', p0 + 1);
					if (p1 == -1) {
						p1 = sentence.indexOf('*', p0 + 1);
					}
					String gStatus = sentence.substring(p0 + 1, p1);

					// time must be numeric, its value is not kept
					Integer.parseInt(gTime.substring(0, 2));
					Integer.parseInt(gTime.substring(2, 4));
					Integer.parseInt(gTime.substring(4, 6));

					gpgllRecord.timeStamp = new Date();

					gpgllRecord.latitude = parseLatitude(gLat, gLatHem);
					gpgllRecord.longitude = parseLongitude(gLong, gLongHem);
					// Only "A" sets status; any other value leaves the record's default.
					if (gStatus.equalsIgnoreCase("A"))
						gpgllRecord.status = true;

					this.records.addElement(gpgllRecord);
					messageType = 16;
					break;
				case 32:
					NMEAGPVTGDataRecord gpvtgRecord = new NMEAGPVTGDataRecord();

					int pos0 = 0;
					int pos1 = sentence.indexOf(',');
					pos0 = pos1;
					pos1 = sentence.indexOf(',', pos0 + 1);
					String vCourse = sentence.substring(pos0 + 1, pos1);

					// unit fields must be present but are not used
					pos0 = pos1;
					pos1 = sentence.indexOf(',', pos0 + 1);
					sentence.substring(pos0 + 1, pos1);

					pos0 = pos1;
					pos1 = sentence.indexOf(',', pos0 + 1);
					String vCourseM = sentence.substring(pos0 + 1, pos1);

					pos0 = pos1;
					pos1 = sentence.indexOf(',', pos0 + 1);
					sentence.substring(pos0 + 1, pos1);

					pos0 = pos1;
					pos1 = sentence.indexOf(',', pos0 + 1);
					String vSpeedK = sentence.substring(pos0 + 1, pos1);

					pos0 = pos1;
					pos1 = sentence.indexOf(',', pos0 + 1);
					sentence.substring(pos0 + 1, pos1);

					pos0 = pos1;
					pos1 = sentence.indexOf(',', pos0 + 1);
					String vSpeedKm = sentence.substring(pos0 + 1, pos1);

					pos0 = pos1;
					pos1 = sentence.indexOf(',', pos0 + 1);
					if (pos1 == -1) {
						pos1 = sentence.indexOf('*', pos0 + 1);
					}
					sentence.substring(pos0 + 1, pos1);

					// Only the two courses and the two speeds are stored; empty fields keep the
					// defaults.
					if (vCourse.length() > 0) {
						gpvtgRecord.course = Double.parseDouble(vCourse);
					}
					if (vCourseM.length() > 0) {
						gpvtgRecord.courseMagnetic = Double.parseDouble(vCourseM);
					}
					if (vSpeedK.length() > 0) {
						gpvtgRecord.speedKnot = Double.parseDouble(vSpeedK);
					}
					if (vSpeedKm.length() > 0) {
						gpvtgRecord.speedKm = Double.parseDouble(vSpeedKm);
					}

					this.records.addElement(gpvtgRecord);
					messageType = 32;
			}

		}

		return messageType;
	}
}
