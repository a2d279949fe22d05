/*
 * Defines a single debug flag; Builder records a value, and applyTo writes it onto the given
 * Configuration and returns that same object.
 */
package cn.garmevio.jane.page.community.config;

public interface Configuration {

  void setDebug(boolean debug);
  boolean isDebug();

  class Builder {

    private boolean debug;

    public Builder setDebug(boolean debug) {
      this.debug = debug;

      return this;
    }

    public Configuration applyTo(Configuration configuration) {
      configuration.setDebug(debug);

      return configuration;
    }
  }

}
