/*
 * Adds no methods; it types components as wrappers, apart from mediators.
 */
package info.daltevio.integration;

public interface Wrapper extends IntegrationComponent {

}
