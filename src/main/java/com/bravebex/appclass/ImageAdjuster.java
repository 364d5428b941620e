/*
 * Copies a bitmap's ARGB pixels into a row-major int array, measures colour and lightness over
 * regions of it, recolours it in place and turns it back into a bitmap with toBitmap. Every
 * measurement first passes the region through Region.scaled with regionScale and the image size.
 * It then reads only pixels with nonzero alpha and, when useMask is set, nonzero mask alpha.
 * Channels are divided by alpha before use and multiplied back when written. applyToneCorrection
 * relies on medianColor for the image's own tones.
 */
package com.bravebex.appclass;

import android.graphics.Bitmap;

import com.bravebex.boothcore.utils.Region;

import java.util.ArrayList;
import java.util.Collections;

public final class ImageAdjuster {
	/**
	 * Row-major ARGB values, one per pixel; the pixel at (x, y) sits at width * y + x.
	 */
	private int[] pixels;
	public int width;
	public int height;
	private int[] scratchPixels;
	/**
	 * Factor handed to Region.scaled by every measuring method; at 1.0, regions keep the size they
	 * are given.
	 */
	private float regionScale = 1.0F;
	private boolean useMask;
	private int[] maskPixels;
	boolean initialized;
	/**
	 * Median tones of this image's left and right halves, set by applyToneCorrection, as distinct
	 * from the target tones it receives.
	 */
	Point3 leftTone, rightTone;
	
	public ImageAdjuster(Bitmap src) {
		this.width = src.getWidth();
		this.height = src.getHeight();
		pixels = new int[width*height];
		src.getPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
	}

	/**
	 * Per-channel linear blend with the ratio clamped to 0..1 and truncated to int; red 100 to 200
	 * at ratio 0.25 gives 100 * 0.75 + 200 * 0.25 = 125.
	 */
	private static Point3 interpolate(Point3 from, Point3 to, float ratio) {
		float inverse;
		if(ratio < 0.0F)
			ratio = 0.0F;
		else
		if(ratio > 1.0F)
			ratio = 1.0F;
		
		inverse = 1.0F - ratio;
		Point3 result = new Point3();
		result.red = (int)((float)from.red * inverse + (float)to.red * ratio);
		result.green = (int)((float)from.green * inverse + (float)to.green * ratio);
		result.blue = (int)(inverse * (float)from.blue + (float)to.blue * ratio);
		return result;
	}
	
	// Median un-premultiplied colour of the visible pixels in the region
	private Point3 medianColor(Region region)
	{
		// Unlike averageColor, the loops below do not clip to width and height, so the scaled
		// bounds must already lie inside the image.
		Region bounds = region.scaled(regionScale, width, height);
		
		if(bounds.size.x == 0 || bounds.size.y == 0)
			return null;
		
		ArrayList blues = new ArrayList();
		ArrayList greens = new ArrayList();
		ArrayList reds = new ArrayList();
		
		for(int y = Math.round(bounds.origin.y); y < Math.round(bounds.origin.y) + Math.round(bounds.size.y); y++)
			for(int x = Math.round(bounds.origin.x); x < Math.round(bounds.origin.x) + Math.round(bounds.size.x); x++)
			{
				int index = width * y + x;
				int alpha;
				int red;
				int green;
				if((alpha = pixels[index]>>24 & 0xff) != 0 && (!useMask || (maskPixels[index]>>24 & 0xff)>0))
				{
					red = (pixels[index]>>16 & 0xff);
					green = (pixels[index]>>8 & 0xff);
					// Dividing by alpha recovers the full channel value: a stored 64 at alpha 128
					// gives 64 * 255 / 128 = 127.5, truncated to 127.
					blues.add(Integer.valueOf((int)((float)(pixels[index] & 0xff) * (255F / (float)alpha))));
					greens.add(Integer.valueOf((int)((float)green * (255F / (float)alpha))));
					reds.add(Integer.valueOf((int)((float)red * (255F / (float)alpha))));
				}
			}

		// Each channel is sorted and picked on its own, so the result can mix channels from
		// different pixels; for four values 10, 20, 30, 40, index size / 2 = 2 picks 30.
		Collections.sort(blues);
		Collections.sort(greens);
		Collections.sort(reds);
		
		if(blues.size() > 0)
		{
			return new Point3(((Integer)reds.get(reds.size() / 2)).intValue(), ((Integer)greens.get(greens.size() / 2)).intValue(), ((Integer)blues.get(blues.size() / 2)).intValue());
		}
		return null;
	}
	
	public final Bitmap toBitmap()
	{
		return Bitmap.createBitmap(this.pixels, this.width, this.height, android.graphics.Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Mean un-premultiplied colour of the visible pixels, with the loops clipped to the image
	 * edges. It returns null only for an empty scaled region; a region with no visible pixel
	 * yields black, because the count is raised to 1.
	 */
	public final Point3 averageColor(Region region)
	{
		Region bounds = region.scaled(regionScale, width, height);
		int count;
		int averageRed;
		int averageGreen;
		int averageBlue;
		
		if(bounds.size.x == 0 || bounds.size.y == 0)
			return null;
		
		count = 0;
		averageBlue = averageGreen = averageRed = 0;
		
		for(int y = Math.round(bounds.origin.y); y < Math.min(height, Math.round(bounds.origin.y) + Math.round(bounds.size.y)); y++)
			for(int x = Math.round(bounds.origin.x); x < Math.min(width, Math.round(bounds.origin.x) + Math.round(bounds.size.x)); x++)
			{
				int index = width * y + x;
				
				int alpha;
				if((alpha = pixels[index]>>24 & 0xff) != 0 && (!useMask || (maskPixels[index]>>24 & 0xff)>0))
				{
					count++;
					
					averageRed += (int)((float)(pixels[index]>>16 & 0xff) * (255F / (float)alpha));
					averageGreen += (int)((float)(pixels[index]>>8 & 0xff) * (255F / (float)alpha));
					averageBlue += (int)((float)(pixels[index] & 0xff) * (255F / (float)alpha));
				}
			}

		if(count == 0)
			count++;
		
		return new Point3(averageRed / count, averageGreen / count, averageBlue / count);
	}
	
	// Shifts every pixel from the image's own left/right tones towards the given ones
	public final void applyToneCorrection(Point3 leftTone, Point3 rightTone)
	{
		// While initialized is false, the image's own tones are measured afresh from the current
		// pixels on each call.
		if(!initialized)
		{
			this.leftTone = medianColor(new Region(0, width / 2, height));
			this.rightTone = medianColor(new Region(width / 2, width / 2, height));
			// A half with no visible pixel takes the other half's tone, or the target's when both
			// are empty.
			if (this.leftTone == null)
				this.leftTone = this.rightTone != null ? this.rightTone : leftTone;
			if (this.rightTone == null)
				this.rightTone = this.leftTone;
		}
		
		for(int y = 0; y < height; y++)
			for(int x = 0; x < width; x++)
			{
				int index = width * y + x;
				// The parameters shadow the fields: unqualified leftTone and rightTone are the
				// targets, and the this.-qualified ones are the measured tones. Both pairs are
				// blended by the same horizontal ratio.
				float toneRatio = BaldBoothRenderer.safeRatio(x, width);
				Point3 targetTone = interpolate(leftTone, rightTone, toneRatio);
				Point3 ownTone = interpolate(this.leftTone, this.rightTone, toneRatio);
				float alpha = (pixels[index]>>24 & 0xff);
								
				int r = (int)((pixels[index]>>16 & 0xff) * (255F / alpha));
				int g = (int)((pixels[index]>>8 & 0xff) * (255F / alpha));
				int b = (int)((pixels[index] & 0xff) * (255F / alpha));
				
				// Each channel is scaled by target over own tone; red 100 with target 200 and own
				// 160 becomes 200 * 100 / 160 = 125. The caps below keep each channel within one
				// byte when it is repacked.
				b = (int)((float)b * targetTone.blue / ownTone.blue);
				g = (int)((float)g * targetTone.green / ownTone.green);
				r = (int)((float)targetTone.red * r / ownTone.red);
				
				if (b > 255)
					b = 255;
				if (g > 255)
					g = 255;
				if (r > 255)
					r = 255;
				
				// Multiplying by alpha / 255 undoes the earlier division, so a fully transparent
				// pixel ends with every channel at 0.
				b = (int)(b * (alpha / 255F));
				g = (int)(g * (alpha / 255F));
				r = (int)(r * (alpha / 255F));
				pixels[index] = (int)alpha << 24 | r << 16 | g << 8  | b;
			}
	}
	
	/**
	 * HSL lightness, (max + min) / 2 of the un-premultiplied channels, averaged over visible
	 * pixels; 200, 100, 50 gives (200 + 50) / 2 = 125. It returns -1 for an empty scaled region.
	 */
	public final int averageLightness(Region region)
	{
		Region bounds = region.scaled(regionScale, width, height);
		int total;
		int count;
		
		if(bounds.size.x == 0 || bounds.size.y == 0)
			return -1;
		
		total = 0;
		count = 0;
		
		for(int y = Math.round(bounds.origin.y); y < Math.min(height, Math.round(bounds.origin.y) + Math.round(bounds.size.y)); y++)
			for(int x = Math.round(bounds.origin.x); x < Math.min(width, Math.round(bounds.origin.x) + Math.round(bounds.size.x)); x++)
			{
				int index = width * y + x;
				int alpha;
				
				if((alpha = pixels[index]>>24 & 0xff) != 0 && (!useMask || (maskPixels[index]>>24 & 0xff)>0))
				{
					int r = (int)((float)(pixels[index]>>16 & 0xff) * (255F / (float)alpha));
					int g = (int)((float)(pixels[index]>>8 & 0xff) * (255F / (float)alpha));
					int b = (int)((float)(pixels[index] & 0xff) * (255F / (float)alpha));
					int min = Math.min(Math.min(r, g), b);
					int lightness = (Math.max(Math.max(r, g), b) + min) / 2;
					if(alpha > 0)
					{
						count++;
						total += lightness;
					}
				}
			}

		// With no qualifying pixels the count is raised to 1, so the result is 0. For example,
		// three pixels totalling 300 give 100.
		if(count == 0)
			count++;
		
		return total / count;
	}
	
	/**
	 * Drops all three arrays and requests a collection; after this, any method reading pixels
	 * throws NullPointerException.
	 */
	public final void release()
	{
		pixels = null;
		scratchPixels = null;
		maskPixels = null;
		System.gc();
	}
	
}
