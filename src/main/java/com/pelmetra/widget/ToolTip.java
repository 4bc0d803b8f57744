/*
 * Holds the values a ToolTipView shows, in package-private final fields that the view reads
 * directly. A Builder collects them through chained setters, and build copies them once, so later
 * Builder calls do not reach a ToolTip that was already built.
 */
package com.pelmetra.widget;

/**
 * What a ToolTipView shows: text, colours, text size (px), padding (px) and corner radius (px).
 */
public class ToolTip {

	final CharSequence text;
	final int textColor;
	final float textSize;
	final int backgroundColor;
	final int paddingLeft, paddingTop, paddingRight, paddingBottom;
	final float cornerRadius;

	private ToolTip(Builder builder) {
		text = builder.text;
		textColor = builder.textColor;
		textSize = builder.textSize;
		backgroundColor = builder.backgroundColor;
		paddingLeft = builder.paddingLeft;
		paddingTop = builder.paddingTop;
		paddingRight = builder.paddingRight;
		paddingBottom = builder.paddingBottom;
		cornerRadius = builder.cornerRadius;
	}

	/**
	 * Any value left unset keeps Java's default of null, 0 or 0f, and ToolTipView applies it
	 * unchanged.
	 */
	public static class Builder {
		private CharSequence text;
		private int textColor;
		private float textSize;
		private int backgroundColor;
		private int paddingLeft, paddingTop, paddingRight, paddingBottom;
		private float cornerRadius;

		public Builder withText(CharSequence text) {
			this.text = text;
			return this;
		}

		public Builder withTextColor(int textColor) {
			this.textColor = textColor;
			return this;
		}

		public Builder withTextSize(float textSize) {
			this.textSize = textSize;
			return this;
		}

		public Builder withBackgroundColor(int backgroundColor) {
			this.backgroundColor = backgroundColor;
			return this;
		}

		/**
		 * Sets all four sides in one call; ToolTipView adds the arrow's size to the top side or to
		 * the bottom side.
		 */
		public Builder withPadding(int left, int top, int right, int bottom) {
			paddingLeft = left;
			paddingTop = top;
			paddingRight = right;
			paddingBottom = bottom;
			return this;
		}

		public Builder withCornerRadius(float cornerRadius) {
			this.cornerRadius = cornerRadius;
			return this;
		}

		/**
		 * Each call makes a new ToolTip, so one Builder can produce several variants.
		 */
		public ToolTip build() {
			return new ToolTip(this);
		}
	}
}
