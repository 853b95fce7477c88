package com.hellomoto.fullscreen;

/**
 * The canvas calls that GameScreen makes, so that it needs no concrete canvas class.
 */
public interface FullCn
{
	int getWidth();
	
	int getHeight();
	
	int getGameAction(int keyCode);
	
	void repaint(int x, int y, int width, int height);
	
	void serviceRepaints();
}
