// Stand-in for the IDE's alarm: runs each request on the Swing thread after its delay, unless cancelled first.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ModalityState;

import javax.swing.Timer;
import java.util.ArrayList;
import java.util.List;

public class Alarm implements Disposable {
    private final List<Timer> pending = new ArrayList<>();
    private boolean disposed;

    /**
     * The modality state is ignored, so the request runs even while another dialog is open, unlike
     * the IDE's alarm.
     */
    public synchronized void addRequest(Runnable request, int delayMillis, ModalityState modality) {
        if (disposed) return;
        Timer timer = new Timer(delayMillis, null);
        timer.addActionListener(e -> {
            synchronized (this) {
                pending.remove(timer);
            }
            request.run();
        });
        timer.setRepeats(false);
        pending.add(timer);
        timer.start();
    }

    public synchronized void cancelAllRequests() {
        pending.forEach(Timer::stop);
        pending.clear();
    }

    @Override
    public synchronized void dispose() {
        cancelAllRequests();
        disposed = true;
    }
}
