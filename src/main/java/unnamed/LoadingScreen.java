/*
 * Shows the wait screen during loading, animated by its own thread. The constructor sets up fonts
 * and the Back command and starts run(). run() requests a repaint every 300 ms, or every 1000 ms
 * in mode 2, until setState(99). It then hands the display to the main screen and frees its
 * images. drawScreen draws a percentage bar in mode 2, and in other modes a status message chosen
 * by state plus five animated dots. Back, a listed key or a tap in the soft-key corner calls
 * cancelLoad while back is enabled.
 */
package unnamed;

import cn.uc.application.app.WebClient;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import calrarel.FakeDisplay;
import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class LoadingScreen extends Pulser implements Runnable, CommandListener, PublicKeys
{
	private WebClient webClient = null;
	private FakeDisplay display = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Load phase set through setState; drawScreen picks the message from it, and 99 ends the run
	 * loop.
	 */
	private int state = 0;
	/**
	 * Top-left of the Back label, set by drawScreen only when back is enabled.
	 */
	private int softKeyX = 0;
	private int softKeyY = 0;
	private int selectedDot = 0;
	/**
	 * Set to -1 by cancelLoad, which switches the message to the cancel text.
	 */
	public byte loadStatus = 0;
	private Command backCommand = new Command(StringTable.getString(110), 3, 0);
	public boolean canExit = false;
	/**
	 * Mode 2 draws the progress bar and the other modes the status text; only mode 0 runs
	 * TextMetrics.init and can cancel the pending task.
	 */
	public byte mode = 0;
	private Font font = Font.getFont(0, 0, 8);
	private int lineHeight = 0;
	private Image logoLarge = null;
	private Image logoSmall = null;
	private Image[] icons = null;
	private int progressY = 0;
	private int textY = 0;
	private int panelHeight = 0;
	private int progress = 0;
	private boolean firstRun = true;
	private boolean needsRedraw = true;
	/**
	 * When false, the background and logos are redrawn on every frame and the logo images stay
	 * cached.
	 */
	private boolean notSonyEricsson = false;

	static
	{
		CalraRel.classLoaded("r");
	}

	public LoadingScreen(WebClient client)
	{
		this(client, 0);
	}

	/**
	 * Back is added here only if already enabled, which at construction means mode 1, since
	 * canExit is still false.
	 */
	public LoadingScreen(WebClient client, int screenMode)
	{
		if (screenMode == 0)
			TextMetrics.init();

		this.webClient = client;
		this.display = client.display;
		this.mode = (byte) screenMode;

		try
		{
			if (!AppState.hasFullScreen())
			{
				this.setFullScreenMode(true);
			}
		}
		catch (Throwable e)
		{
		}

		// Fonts no taller than 9 pixels get the large font's line height so rows don't crowd.
		this.lineHeight = this.font.getHeight() + 2;
		if (this.font.getHeight() <= 9)
		{
			this.lineHeight = Font.getFont(0, 0, 16).getHeight() + 1;
		}

		TextMetrics.loadAssets();
		if (AppState.hasFullScreen() && this.isBackEnabled())
		{
			this.addCommand(this.backCommand);
			this.setCommandListener(this);
		}

		String platform;
		notSonyEricsson = ((platform = TextMetrics.getProperty("microedition.platform")) != null ? platform.toLowerCase() : "").indexOf("sonyericsson") == -1;
		(new Thread(this)).start();
	}

	protected final void showNotify()
	{
		this.needsRedraw = true;
		// canExit is set after construction, so the Back command is added once the screen shows.
		if (AppState.hasFullScreen() && this.isBackEnabled() && this.backCommand != null)
		{
			this.addCommand(this.backCommand);
			this.setCommandListener(this);
		}
	}

	public final void sizeChanged(int width, int height)
	{
		this.needsRedraw = true;
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (!CalraRel.previewCommandAction(this, command, displayable) && this.backCommand == command)
		{
			this.cancelLoad();
		}

	}

	public final void handleFireKey(int keyCode)
	{
		// Any listed code cancels loading, but only while back is enabled.
		if ((keyCode == -7 || keyCode == -22 || keyCode == 22 || keyCode == 67 || keyCode == 68 || keyCode == 106 || keyCode == -203 || keyCode == 112 || keyCode == 57346) && this.isBackEnabled())
		{
			this.cancelLoad();
		}

	}

	protected final void pointerPressed(int x, int y)
	{
		// softKeyX and softKeyY stay 0 until the label is drawn, so before that any tap off the
		// top and left edges counts.
		if (x > this.softKeyX && y > this.softKeyY && this.isBackEnabled())
		{
			this.cancelLoad();
		}

	}

	/**
	 * Marks the load cancelled and repaints at once. A running pending task on the current page is
	 * reactivated and its page reset to mode 0. The task itself is cancelled only in mode 0 with
	 * state 0 to 50, and if that throws, state 99 makes run() close the screen.
	 */
	private void cancelLoad()
	{
		this.loadStatus = -1;
		this.serviceRepaints();
		Page page;
		Updatable task;
		if ((page = WebClient.mainScreen != null ? WebClient.mainScreen.getCurrentPage() : null) != null && (task = page.pendingTask) != null && task.isRunning())
		{
			task.setActive(true);
			page.setMode(0);
			if ((this.state < 51 && this.state >= 0 && this.mode == 0 ? 1 : 0) != 0)
			{
				try
				{
					task.cancel(false);
				}
				catch (Throwable e)
				{
					this.setState(99);
				}
			}

		}
	}

	public final void drawScreen(GraphicsWrapper graphics)
	{
		this.screenWidth = this.getWidth();
		int height = this.getHeight();
		this.screenHeight = height;
		try
		{
			if (this.mode == 2)
			{
				if (this.screenWidth != this.getWidth() || height != this.getHeight() || this.needsRedraw || !this.notSonyEricsson)
				{
					if (this.logoLarge == null)
					{
						this.logoLarge = height >= 200 ? TextMetrics.loadImage("30") : TextMetrics.loadImage("29");
					}

					graphics.setColor(8368345);
					graphics.fillRect(0, 0, this.screenWidth, height);
					// Centres the logo plus four lines; e.g. height 320, logo 100 and lineHeight
					// 16 give (320 - 164) / 2 = 78.
					this.textY = height - (this.logoLarge.getHeight() + (this.lineHeight << 2)) >> 1;
					graphics.drawImage(this.logoLarge, this.screenWidth - this.logoLarge.getWidth() >> 1, this.textY, 20);
					this.textY += this.logoLarge.getHeight();
					if (this.notSonyEricsson)
					{
						this.logoLarge = null;
					}
				}

				int barWidth = this.screenWidth - 40;
				char[][] lines = TextMetrics.wrapText(StringTable.getString(184), barWidth, this.font, -1);
				// Centres the wrapped text plus three more lines under the logo, lifted 10 pixels;
				// the loop adds lineHeight before drawing each line.
				int lineY = this.textY + (height - this.textY - this.lineHeight * (lines.length + 3) >> 1) - 10;
				graphics.setFont(this.font);
				graphics.setColor(3432589);

				for(int line = 0; line < lines.length; ++line)
				{
					graphics.drawChars(lines[line], 0, lines[line].length, this.screenWidth - this.font.charsWidth(lines[line], 0, lines[line].length) >> 1, lineY += this.lineHeight);
				}

				graphics.setColor(8882055);
				int barY;
				// The bar sits one and a half lines below the text and is pulled up to height -
				// lineHeight - 2 if it would reach the last line.
				barY = (barY = lineY + (this.lineHeight + (this.lineHeight >> 1))) < height - this.lineHeight ? barY : height - this.lineHeight - 2;
				graphics.drawRect(20, barY, barWidth, this.lineHeight - 2);
				// past 60% the bar creeps forward on its own, stopping at 99
				this.progress = this.progress != 100 && this.progress >= 60 ? Math.min(++this.progress, 99) : this.progress;
				graphics.setColor(14775819);
				// For example, a 240-pixel screen gives barWidth 200, so 50% fills 97 pixels.
				graphics.fillRect(22, barY + 2, barWidth * this.progress / 100 - 3, this.lineHeight - 5);
				graphics.setColor(8882055);
				String percent = new StringBuffer().append(this.progress).append("%").toString();
				int percentWidth = this.font.stringWidth(percent);
				graphics.drawText(percent, this.screenWidth - percentWidth - 23, barY, percentWidth, this.lineHeight, 2, 2);
			}
			else
			{
				// One-time change in mode 0 for the checked model; firstRun stops it repeating,
				// and the state is saved.
				if (this.mode == 0 && this.firstRun && AppState.phoneModel.indexOf("s8003") != -1)
				{
					TextMetrics.resetCache();
					TextMetrics.setFastMode(true);
					this.firstRun = false;
					AppState.getState().save();
				}

				if (this.screenWidth != this.getWidth() || height != this.getHeight() || this.needsRedraw || !this.notSonyEricsson)
				{
					graphics.setColor(8368345);
					graphics.fillRect(0, 0, this.screenWidth, height);
					boolean showLargeLogo = height >= 220;
					if (this.logoLarge == null)
					{
						this.logoLarge = TextMetrics.loadImage("30");
					}

					if (this.logoSmall == null)
					{
						this.logoSmall = TextMetrics.loadImage("29");
					}

					int largeLogoHeight = showLargeLogo ? this.logoLarge.getHeight() : 0;
					int smallLogoHeight = this.logoSmall.getHeight();
					int contentHeight = largeLogoHeight + smallLogoHeight + this.lineHeight + 10;
					// Worked example: height 320, large logo 60, small logo 40, lineHeight 18 give
					// content 128 and gap 29. The large logo then starts at y 43 + 29 = 72 and the
					// small one at 146, with progressY 215 and textY 262.
					int gap = (height - contentHeight - this.lineHeight) / 6;
					int y = gap * 3 / 2 + (gap > 10 ? gap : 2);
					if (showLargeLogo)
					{
						graphics.drawImage(this.logoLarge, this.screenWidth - this.logoLarge.getWidth() >> 1, y, 20);
					}

					y += largeLogoHeight + (gap >> 1);
					graphics.drawImage(this.logoSmall, this.screenWidth - this.logoSmall.getWidth() >> 1, y, 20);
					y += smallLogoHeight + gap;
					this.progressY = y;
					this.panelHeight = this.lineHeight + gap;
					this.textY = y + this.panelHeight;
					// Added after textY is set, so the per-frame clear also covers 10 pixels of
					// the dot row.
					this.panelHeight += 10;
					if (this.isBackEnabled())
					{
						this.softKeyX = this.screenWidth - this.font.stringWidth(StringTable.getString(110)) - 2;
						this.softKeyY = height - this.lineHeight - 2;
						graphics.setFont(this.font);
						graphics.setColor(3432589);
						graphics.drawString(StringTable.getString(110), this.softKeyX, this.softKeyY, 20);
					}

					if (this.notSonyEricsson)
					{
						this.logoLarge = null;
						this.logoSmall = null;
					}

					this.needsRedraw = false;
				}

				// Clears only the message panel each frame; the logos stay from the last full
				// redraw.
				graphics.setColor(8368345);
				graphics.fillRect(0, this.progressY, this.screenWidth, this.panelHeight);
				int currentState = this.state;
				byte status = this.loadStatus;
				String prefix = this.mode == 0 ? (this.canExit ? StringTable.getString(173) : StringTable.getString(182)) : "";
				String message;
				if (status == -1)
				{
					message = StringTable.getString(179);
				}
				else
				{
					switch (currentState)
					{
						case 1:
							message = new StringBuffer().append(prefix).append(StringTable.getString(174)).toString();
							break;
						case 2:
							message = new StringBuffer().append(prefix).append(StringTable.getString(175)).toString();
							break;
						case 3:
							message = new StringBuffer().append(prefix).append(StringTable.getString(176)).toString();
							break;
						case 20:
						case 21:
						case 22:
						case 23:
							// States 20 to 23 show a step counter of 1 to 4 in brackets.
							message = new StringBuffer().append(prefix).append(StringTable.getString(180)).append("[").append(StringTable.getString(185)).append(currentState - 19).append(StringTable.getString(185)).append("]").toString();
							break;
						case 50:
							message = new StringBuffer().append(prefix).append(StringTable.getString(177)).toString();
							break;
						case 51:
							message = new StringBuffer().append(prefix).append(StringTable.getString(178)).toString();
							break;
						case 99:
							message = new StringBuffer().append(prefix).append(this.mode == 1 ? StringTable.getString(183) : StringTable.getString(175)).toString();
							break;
						default:
							message = prefix;
					}
				}

				graphics.setFont(this.font);
				graphics.setColor(3432589);
				graphics.drawString(message, this.screenWidth - this.font.stringWidth(message) >> 1, this.progressY, 20);
				if (this.icons == null)
				{
					this.icons = new Image[2];
					this.icons[0] = TextMetrics.loadImage("31");
					this.icons[1] = TextMetrics.loadImage("32");
				}

				// Five icons 15 pixels apart; the highlighted one advances every frame and wraps
				// after the fifth.
				int dotsX = this.screenWidth - 70 >> 1;

				for(int dot = 0; dot < 5; ++dot)
				{
					if (dot == this.selectedDot)
					{
						graphics.drawImage(this.icons[1], dotsX + dot * 15, this.textY, 20);
					}
					else
					{
						graphics.drawImage(this.icons[0], dotsX + dot * 15, this.textY, 20);
					}
				}

				this.selectedDot = ++this.selectedDot % 5;
			}

		}
		catch (Throwable e)
		{
		}
	}

	public final synchronized void setState(int newState)
	{
		this.state = newState;
		this.requestRepaint();
	}

	public final void run()
	{
		long delay = this.mode == 2 ? 1000L : 300L;

		try
		{
			while(true)
			{
				Thread.sleep(delay);
				// On 99: one last repaint and delay, then the main screen, but only if this screen
				// is still current.
				if (this.state == 99)
				{
					this.requestRepaint();
					Thread.sleep(delay);
					if (this.equals(this.display.getCurrent()))
					{
						this.display.setCurrent(WebClient.mainScreen);
					}
					break;
				}

				this.requestRepaint();
			}
		}
		catch (Throwable e)
		{
			// On failure, switches to the main screen, waiting 10 seconds first if it doesn't
			// exist yet.
			try
			{
				if (WebClient.mainScreen != null)
				{
					this.display.setCurrent(WebClient.mainScreen);
				}
				else
				{
					Thread.sleep(10000L);
					this.display.setCurrent(WebClient.mainScreen);
				}
			}
			catch (Exception e1)
			{
				return;
			}
		}
		finally
		{
			// Runs on every exit, including the return in the inner catch, then detaches this
			// screen from the client.
			this.webClient.resumeFromSaved = true;
			this.releaseResources();
			WebClient.instance.loadingView = null;
		}

	}

	/**
	 * Below 60 the amounts add up; otherwise progress jumps to amount only if amount isn't below
	 * it. E.g. 10 plus 55 sets 55, while 50 plus 20 stays at 50. The repaint is serviced before
	 * returning.
	 */
	public final void addProgress(int amount)
	{
		if (this.progress + amount < 60)
		{
			this.progress += amount;
		}
		else if (this.progress <= amount)
		{
			this.progress = amount;
		}

		this.repaint();
		this.serviceRepaints();
	}

	private boolean isBackEnabled()
	{
		return this.canExit || this.mode == 1;
	}

	/**
	 * Nulling backCommand also stops showNotify from adding it again.
	 */
	private void releaseResources()
	{
		this.font = null;
		this.backCommand = null;
		this.icons = null;
		this.logoLarge = null;
		this.logoSmall = null;
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("r");
	}

	/**
	 * Each key event goes through CalraRel's global handler, which can reach the superclass via
	 * the __ methods.
	 */
	public void keyPressed(int keyCode)
	{
		CalraRel.globalKeyPressed(this, keyCode);
	}

	public void __keyPressed(int k)
	{
		super.__keyPressed(k);
	}

	public void keyRepeated(int keyCode)
	{
		CalraRel.globalKeyRepeated(this, keyCode);
	}

	public void __keyRepeated(int k)
	{
		super.__keyRepeated(k);
	}

	public void keyReleased(int keyCode)
	{
		CalraRel.globalKeyReleased(this, keyCode);
	}

	public void __keyReleased(int k)
	{
		super.__keyReleased(k);
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
