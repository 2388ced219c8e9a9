/*
 * Hands out one shared ServiceManagerImpl, created on the first getInstance call, and routes
 * dispatch requests by initialization state. Before mInitialized is true a request only sets
 * mPendingDispatch; afterwards it is wrapped in a Runnable passed to aQA.b, and that Runnable
 * calls aQz.dispatch().
 */
package com.google.android.gms.tagmanager;

class ServiceManagerImpl extends cu
{
    private static ServiceManagerImpl sInstance;
    private static final Object zK = new Object();
    private int aQB;
    private boolean mPendingDispatch;
    private volatile aq aQA;
    private as aQz;
    private boolean mInitialized;
    private boolean connected;
    private boolean aQE;
    private at aQF;
    private boolean aQH;
    
    private ServiceManagerImpl() {
        super();
        this.aQB = 1800000;
        // Starts true, so a dispatch counts as pending from construction on, even before any
        // dispatch call is made.
        this.mPendingDispatch = true;
        this.mInitialized = false;
        this.connected = true;
        this.aQE = true;
        this.aQF = new at() {};
        this.aQH = false;
    }
    
    public static ServiceManagerImpl getInstance() {
        if (ServiceManagerImpl.sInstance == null) {
            ServiceManagerImpl.sInstance = new ServiceManagerImpl();
        }
        return ServiceManagerImpl.sInstance;
    }
    
    @Override
    public synchronized void dispatch() {
        // Until initialization completes there is nothing to dispatch to, so the request is only
        // remembered in mPendingDispatch and carried out later.
        if (!this.mInitialized) {
            bg.v("Dispatch call queued. Dispatch will run once initialization is complete.");
            this.mPendingDispatch = true;
        }
        else {
            // The work is not run here: aQz.dispatch() is reached only when aQA runs the Runnable
            // given to b.
            this.aQA.b(new Runnable() {
                @Override
                public void run() {
                    ServiceManagerImpl.this.aQz.dispatch();
                }
            });
        }
    }
}
