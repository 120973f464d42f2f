package com.welralix.android.vpn;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so adding or removing fields breaks loading
 * older serialized copies.
 */
public final class ServerConfig implements Serializable {
  public String hostname;
  public int port;
  public String name;
  public String username;
  public boolean enabled;
  public boolean autoConnect=false;
  public int retryCount=0;
  public boolean useDns=false;
  public double latitude=0;
  public double longitude=0;
  public boolean favorite=false;
}
