package com.drameria.gis.drawing;

/** An off-screen image. */
public interface IImage {
	IGraphics getGraphics();

	int getWidth();

	int getHeight();
}
