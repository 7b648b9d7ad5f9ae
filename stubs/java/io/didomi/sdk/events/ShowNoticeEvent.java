// Stand-in for the Didomi consent SDK's ShowNoticeEvent (no served artifact); carries no payload.
package io.didomi.sdk.events;

public class ShowNoticeEvent {
}
