/*
 * A contract for supplying event subscriptions, plus a call that fills them in.
 */
package p.haeg.mediation;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface EventsDataProvider {

    @NotNull
    List<EventSubscription<?>> getEventsData();

    public void fillEventsData();
}
