/*
 * Lays out a hint panel once, when it is constructed. The hint is split into lines, each line is
 * measured with the medium font, the panel is sized from the widest line and placed on screen, and
 * the lines and the skip label are centred inside it. draw then only paints the background, the
 * lines and the label at the stored positions. The layout reads the renderer's width and height,
 * so it must be built after the surface size is known.
 */
package raft.jumpy.android.market_lite;

import raft.jumpy.android.market_lite.graphics.PadRect;

final class MenuLayout
{

	final PadRect[] lineBounds;
	final PadRect titleBounds;
	final PadRect panelBounds;
	final String[] lines;
	
   	//Members
	//==================================================================================================================
	final JumpyActivity activity;
	
	MenuLayout(final JumpyActivity activity, final String hint)
	{
		this.activity = activity;
		this.lines = hint.split("\\n");
		this.lineBounds = new PadRect[this.lines.length];
		int maxWidth = 0;
		int offset = 0;
		for (int i = 0; i < this.lines.length; i++)
		{
			lineBounds[i] = JumpyActivity.mediumText.measure(this.lines[i], null);
			// Line i sits (i+1) line heights plus 15 below the panel top, on top of whatever y the
			// measurement returned.
			lineBounds[i].y += (i + 1) * JumpyActivity.mediumText.lineHeight + 15;
			if (lineBounds[i].width > maxWidth)
			{
				maxWidth = lineBounds[i].width;
			}
			offset += JumpyActivity.mediumText.lineHeight;
		}

		// Adds 20 units of padding on each side of the widest line.
		final int panelWidth = maxWidth + 40;
		titleBounds = JumpyActivity.smallText.measure(activity.skipHintLabel, null);
		titleBounds.y += offset + 65;

		offset += 85;

		if (activity.game.isTvLayout())
		{
			// TV layouts put the panel's bottom at 95% of the screen height; other layouts centre
			// the panel vertically.
			panelBounds = new PadRect((activity.renderer.width - panelWidth) / 2,
					activity.renderer.height * 95 / 100 - offset, panelWidth, offset);
		}
		else
		{
			panelBounds = new PadRect((activity.renderer.width - panelWidth) / 2,
					(activity.renderer.height - offset) / 2, panelWidth, offset);
		}

		// align centered
		for (PadRect t : lineBounds)
		{
			t.x = panelBounds.x + (panelWidth - t.width) / 2;
			t.y += panelBounds.y;
		}

		offset = panelBounds.x;
		titleBounds.x = offset + (panelWidth - titleBounds.width) / 2;
		titleBounds.y += panelBounds.y;
	}

	final void draw(final com.peldanex.core.FrameBuffer buffer)
	{
		JumpyActivity.spriteAtlas.draw(buffer, JumpyActivity.hintBackgroundTexture,
				panelBounds.x, panelBounds.y, panelBounds.width,
				panelBounds.height, 666, null);

		for (int i = 0; i < lines.length; i++)
		{
			JumpyActivity.mediumText.draw(buffer, lines[i], lineBounds[i].x,
					lineBounds[i].y, JumpyActivity.lightGrayColor);
		}

		JumpyActivity.smallText.draw(buffer, activity.skipHintLabel, titleBounds.x,
				titleBounds.y, JumpyActivity.defaultColor);

	}
}
