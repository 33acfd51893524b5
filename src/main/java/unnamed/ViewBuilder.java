/*
 * Builds requests via the subclass's factory, binding each to this builder and the given image
 * resource before returning it.
 */
package unnamed;

public abstract class ViewBuilder
{
    public final HttpRequest newRequest(final ImageResource resource) {
        final HttpRequest request = this.createRequest();
        request.setBuilder(this);
        request.setResource(resource);
        return request;
    }

    protected abstract HttpRequest createRequest();

    protected abstract void enqueue(final HttpRequest request);
}
