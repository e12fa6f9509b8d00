/*
 * Turns network listener callbacks into screen changes for a game front end. initialize sets up an
 * EventQueue as the listener for buffer requests and, unless demo-locked, a RequestQueue session.
 * connectTo, setPendingRequest and resendPending send requests through that session. The on*
 * callbacks store what arrives in public fields such as nickname, messageChars, options,
 * contentList and savedData, then call changePage or changeScene. Whether an incoming packet is
 * accepted depends on the saving flag and currentName together, while subclasses supply page ids,
 * the current state and the parsing of saved data.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public abstract class BaseGameScreen extends GameEngine implements GameListener
{
	/**
	 * Set once in initialize and read only by isDemoLocked.
	 */
	private boolean		demoMode;
	public boolean		saving;
	public boolean		needsRedraw;
	public byte[]		savedData;
	public char[]		nickname;
	/**
	 * Id of the buffer request in flight, or -1; queuedId holds at most one follow-up id.
	 */
	public int			pendingId;
	public int			queuedId;
	public int			operatorId;
	public int			pendingNumber;
	public String 		currentName = null;
	public char[] 		messageChars;
	public ItemList 	contentList;
	public String[]		options;
	public StreamLoader buddyData;
	public RequestQueue session;
	public GameListener callback;

	public final void initialize()
	{
		// Only the property's presence matters; any value turns demo mode on.
		this.demoMode = ((MIDlet) AppContext.getInstance()).getAppProperty("UNITYDEMOMODE") != null;

		this.callback = new EventQueue();
		this.pendingId = this.queuedId = -1;

		String operator = Alerts.getProperty(AppContext.getInstance(), "OPERATORCOMMUNITY");

		// Stays -1 unless the property is exactly "IPC" (1) or "SPR" (2); the comparison is
		// case-sensitive.
		this.operatorId = -1;

		if(operator != null)
		{
			if(operator.equals("IPC"))
				this.operatorId = 1;
			else if(operator.equals("SPR"))
				this.operatorId = 2;
		}

		// A demo-locked screen gets no session, so connectTo does nothing, and methods that use
		// the session directly require one to exist.
		if(needsUpgrade())
		{
			if(this.session == null)
				this.session = new RequestQueue();
		}

		this.needsRedraw = true;
	}

	public final void connectTo( String name, GameListener listener )
	{
		// Clearing saving and recording the name lets onPacket accept the reply whose contentId
		// equals this name.
		if(this.session != null)
		{
			this.saving = false;
			this.currentName = name;
			this.session.enqueueFetchById(name, listener);
		}
	}

	public final boolean matchesName( String name )
	{
		// True only when both names are non-null and equal; two nulls do not match.
		return name != null && this.currentName != null && name.compareTo(this.currentName) == 0;
	}

	public final void resetConnection()
	{
		// Stops the old queue before replacing it; a session must already exist.
		this.session.stop();
		this.session = new RequestQueue();
	}

	public final char[] getDisplayText( boolean truncate )
	{
		if(this.nickname == null)
			this.nickname = new char[0];

		char[] sub = this.nickname;

		// Example: a 15-char nickname returns its first 9 chars followed by "...", 12 in all,
		// leaving nickname itself untouched; 12 chars or fewer, or truncate false, return the same
		// array.
		if(truncate && sub.length > 12)
		{
			sub = new char[12];
			System.arraycopy(this.nickname, 0, sub, 0, 12);
			System.arraycopy("...".toCharArray(), 0, sub, 9, 3);
		}

		return sub;
	}

	public final void onScore( int playerId, StreamLoader streamLoader, String playerName, int operatorId )
	{
		this.buddyData = streamLoader;
		changePage(getReplyPageId());
	}

	public final void onEventX( int playerId )
	{
		changePage(38);
	}

	public final void onContact( int playerId, ItemList itemList, String recipientName )
	{
		System.out.println("Content list size is: " + itemList.count);

		for(int i = 0; i < itemList.count; i++)
			System.out.println("ContentID: " + itemList.names[i]);

		this.contentList = itemList;

		changePage(getReplyPageId());
	}

	public final void onEventY( int playerId )
	{
		changePage(53);
	}

	public abstract void processPackage( ContentPackage pkg );

	public final void onPacket( int playerId, RecordHeader header, byte[] packetBody )
	{
		// Ignores packets once onEventZ has set saving, or whose contentId is not the name last
		// passed to connectTo.
		if(!this.saving && matchesName(header.contentId))
		{
			if(packetBody == null)
			{
				// A null body takes the same path as a failure event.
				onEventZ(playerId);
			}
			else
			{
				System.out.println("NOT saving");

				this.savedData = packetBody;

				// The subclass decides whether the stored bytes form a usable package; if not,
				// scene 9 is shown instead of the reply page.
				if(hasSavedData())
				{
					processPackage(getSavedData());
					changePage(getReplyPageId());
				}
				else
				{
					changeScene(9);
				}
			}
		}
	}

	public final void onEventZ( int playerId )
	{
		int scene = getState();

		// State 16 moves on to scene 17; any other state shows page 55.
		if(scene == 16)
			changeScene(17);
		else
			changePage(55);

		setLoading(false);

		// Blocks onPacket until the next connectTo clears it.
		this.saving = true;
	}

	public abstract int getState();

	public final void setPendingRequest( int n )
	{
		// Only one buffer request is tracked as pending: a new id arriving while one is pending
		// goes to queuedId, replacing any earlier queued id, and the pending id is sent again.
		if(this.pendingId != -1)
		{
			this.queuedId = n;
			this.session.enqueueBuffer(this.pendingId, "", null, this.callback);
		}
		else
		{
			this.pendingId = n;
			this.session.enqueueBuffer(n, "", null, this.callback);
		}
	}

	public final void onTextA( int playerId, int totalItems, String items )
	{
		this.pendingId = -1;
	}

	public final void onTextB( int playerId, int flags, String statusMessage )
	{
		// A queued id is promoted to pending and sent; the status message and page 51 wait until
		// nothing is queued.
		if(this.queuedId != -1)
		{
			this.pendingId = this.queuedId;
			this.queuedId = -1;
			this.session.enqueueBuffer(this.pendingId, "", null, this.callback);
		}
		else
		{
			this.pendingId = -1;

			// Cleared first so a null status leaves no stale message behind.
			this.messageChars = null;

			if(statusMessage != null)
			{
				System.out.println("HS msg: " + new String(statusMessage));
				this.messageChars = statusMessage.toCharArray();
			}

			changePage(51);
		}
	}

	public final void onEventB( int playerId )
	{
		changePage(50);
	}

	public final void onText( int playerId, String message )
	{
		this.nickname = message.toCharArray();

		changePage(28);
	}

	public final void onPairW( int playerId, int flags )
	{
		// Only -40 leads to page 29; every other value shows page 33 and asks for a redraw.
		if(flags == -40)
		{
			changePage(29);
		}
		else
		{
			changePage(33);

			this.needsRedraw = true;
		}
	}

	public final void onPairX( int playerId, int flags )
	{
		changePage(36);
	}

	public final void onEventC( int playerId )
	{
		changePage(37);
	}

	public final void onList( int playerId, String[] entries )
	{
		// An empty list shows page 41 and keeps the previous options.
		if(entries.length == 0)
		{
			changePage(41);
		}
		else
		{
			this.options = entries;

			changePage(42);
		}
	}

	public final void onEventD( int playerId )
	{
		changePage(43);
	}

	public final void onTextPair( int playerId, String nameA, String nameB )
	{
		this.nickname = this.text;
		this.messageChars = nameB.toCharArray();

		changePage(34);

		this.needsRedraw = false;
	}

	public final void onTextInt( int playerId, String message, int flags )
	{
		this.pendingNumber = flags;

		// Null becomes an empty message so messageChars is never null after this callback.
		if(message == null)
			message = "";

		this.messageChars = message.toCharArray();

		changePage(32);
	}

	public final void onName( String nickName )
	{
		// Compares against the full, untruncated nickname and ignores null.
		if(nickName != null && !new String(getDisplayText(false)).equals(nickName))
			this.nickname = nickName.toCharArray();
	}

	public final boolean needsUpgrade()
	{
		// With FeatureFlags reporting every key as disabled, this is true exactly when demo mode
		// is off.
		return !isDemoLocked();
	}

	public final boolean isDemoLocked()
	{
		return this.demoMode && !FeatureFlags.isEnabled("bce_isUpgraded");
	}

	public abstract int getReplyPageId();

	public final void resendPending()
	{
		// Re-sends only when an id is pending, through enqueueRequest rather than enqueueBuffer.
		if(this.pendingId != -1)
			this.session.enqueueRequest(this.pendingId, "", this.callback);
	}

	public final void onResume()
	{
		// Only an EventQueue callback is dispatched to this screen, and only when not demo-locked.
		if(needsUpgrade() && (this.callback instanceof EventQueue))
			((EventQueue) this.callback).dispatch(this);
	}

	public abstract void changeScene( int scene );

	public abstract void setBusy( boolean busy );

	public abstract void setLoading( boolean loading );

	public abstract boolean isReady();

	public abstract boolean hasSavedData();

	public abstract ContentPackage getSavedData();
}
