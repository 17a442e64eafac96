/*
 * LowProfileController posts this with a delay; it puts the owner's activity back into low-profile
 * mode through the shared static helper.
 */
package raft.jumpy.android.market_lite;

final class NavHideTask implements Runnable
{
	
	//Members
	//==================================================================================================================

	final LowProfileController owner;
	
	//Constructors
	//==================================================================================================================

	NavHideTask(LowProfileController owner)
    {
		this.owner = owner;
    }
	
	//Methods
	//==================================================================================================================

    public final void run()
    {
       LowProfileController.enterLowProfile(owner.activity);
    }
	
	
	
}
