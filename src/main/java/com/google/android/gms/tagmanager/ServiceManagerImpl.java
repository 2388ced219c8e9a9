package com.google.android.gms.tagmanager;

class ServiceManagerImpl extends cu
{
    private static ServiceManagerImpl aQI;
    private static final Object zK = new Object();
    private int aQB;
    private boolean aQC;
    private volatile aq aQA;
    private as aQz;
    private boolean aQD;
    private boolean connected;
    private boolean aQE;
    private at aQF;
    private boolean aQH;
    
    private ServiceManagerImpl() {
        super();
        this.aQB = 1800000;
        this.aQC = true;
        this.aQD = false;
        this.connected = true;
        this.aQE = true;
        this.aQF = new at() {};
        this.aQH = false;
    }
    
    public static ServiceManagerImpl getInstance() {
        if (ServiceManagerImpl.aQI == null) {
            ServiceManagerImpl.aQI = new ServiceManagerImpl();
        }
        return ServiceManagerImpl.aQI;
    }
    
    @Override
    public synchronized void dispatch() {
        // Until initialization completes there is nothing to dispatch to, so the request is only
        // remembered in aQC and carried out later.
        if (!this.aQD) {
            bg.v("Dispatch call queued. Dispatch will run once initialization is complete.");
            this.aQC = true;
        }
        else {
            // The dispatch is handed to aQA as a Runnable rather than called on aQz directly here.
            this.aQA.b(new Runnable() {
                @Override
                public void run() {
                    ServiceManagerImpl.this.aQz.dispatch();
                }
            });
        }
    }
}
