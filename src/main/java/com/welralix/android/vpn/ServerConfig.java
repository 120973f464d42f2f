/*
 * A serializable server description with public mutable fields; the flags default to false, and
 * load, capacity, latitude and longitude to zero.
 */
package com.welralix.android.vpn;

import java.io.Serializable;

public final class ServerConfig implements Serializable {
  public String country;
  public int load;
  public String name;
  public String city;
  public boolean enabled;
  public boolean autoConnect=false;
  public int capacity=0;
  public boolean adSlot=false;
  public double latitude=0;
  public double longitude=0;
  public boolean torrent=false;
}
