/*
 * Base for annotations and segments. Each element holds its value map, links to the previous and
 * next element of its kind, a cached head frame and one observer. Changes in the value map become
 * Content updates that go to the observer, which may be another element that passes them on.
 * invalidate unlinks the element and stops those updates.
 */
package com.dratetro.editor.ui.model;

import com.dratetro.editor.ui.event.UpdateType;
import com.dratetro.editor.ui.model.service.HeadFrame;

import java.util.TooManyListenersException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.common.DebugUtilities;

@SuppressWarnings("serial")
public abstract class AbstractModelElement<V extends AbstractModelElement<V, T>, T extends ValueMap> implements ModelElement<T>, ModelElementObserver {

    private AtomicReference<HeadFrame> headFrameRef = new AtomicReference<>(null);
    private ModelElementObserver observer;

    private final T valueMap;
    private V next;
    private V previous;
    private boolean valid = true;
    private final AnnotationModel model;

    /**
     * @param model
     *            the value of model
     */
    protected AbstractModelElement(AnnotationModel model, T valueMap) {
        this.valueMap = valueMap;
        this.model = model;
        try {
            // valueListener is a field initialiser and runs before this constructor body, so it is
            // not null here. An AbstractValueMap accepts only one listener, so a value map already
            // attached elsewhere ends in the AssertionError.
            valueMap.addChangeListener(valueListener);
        }
        catch (TooManyListenersException ex) {
            // sollte nie vorkommen
            throw new AssertionError(ex);
        }
    }

    @Override
    public AnnotationModel getModel() {
        return model;
    }

    @Override
    public T getValueMap() {
        return valueMap;
    }

    @Override
    public <T> T accept(ModelElementVisitor<T> visitor) {
        assert false : "accept not implemented";
        return null;
    }

    public V getNext() {
        return next;
    }

    void setNext(V next) {
        this.next = next;
    }

    public V getPrevious() {
        return previous;
    }

    void setPrevious(V previous) {
        this.previous = previous;
    }

    HeadFrame getHeadFrame() {
        DebugUtilities.assertIsGuiThread();
        return headFrameRef.get();
    }

    void setHeadFrame(HeadFrame headFrame) {
        DebugUtilities.assertIsGuiThread();
        headFrameRef = new AtomicReference<>(headFrame);
    }

    ChangeListener valueListener = new ChangeListener() {

        @Override
        public void stateChanged(ChangeEvent e) {
            notifyUpdate(UpdateType.Content);
        }
    };

    void notifyUpdate(UpdateType type) {
        notifyUpdate(this, type);
    }

    @Override
    public void notifyUpdate(ModelElement<?> element, UpdateType type) {
        // The element passed on is the one where the change started, so an observer chain reports
        // the original source and not the intermediate element.
        if (observer != null) {
            observer.notifyUpdate(element, type);
        }
    }

    void setModelElementObserver(ModelElementObserver observer) {
        // Only direct self-registration is refused; it would make notifyUpdate call itself without
        // end.
        if (observer == this) {
            throw new IllegalStateException("Cycle");
        }
        this.observer = observer;
    }

    ModelElementObserver getModelElementObserver() {
        return observer;
    }

    void invalidate() {
        setNext(null);
        setPrevious(null);
        // Removing the listener stops later value changes from reaching the observer; the observer
        // itself stays set.
        valueMap.removeChangeListener(valueListener);
        valid = false;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

}
