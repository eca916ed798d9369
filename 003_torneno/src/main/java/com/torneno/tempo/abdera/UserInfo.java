package com.torneno.tempo.abdera;

import com.torneno.suiteapi.personalization.User;

import org.apache.abdera.model.Person;

/**
 * Display data of one user: name, email, uuid and the user's Tempo links (relative to the suite).
 */
public class UserInfo {
  private final User user;

  UserInfo(User user) {
    this.user = user;
  }

  public String getUsername() {
    return user.getUsername();
  }

  public String getUuid() {
    return user.getUuid();
  }

  public String getUserProfileLink(String prefix) {
    return prefix + "tempo/users/" + user.getUsername();
  }

  public String getUserAboutLink(String prefix) {
    return getUserProfileLink(prefix) + "/about";
  }

  /**
   * Sets the person's display name, email and the URI of the user's about page under baseUri.
   */
  public void populatePerson(Person person, String baseUri) {
    person.setName(user.getFirstName() + " " + user.getLastName());
    if (user.getEmail() != null) {
      person.setEmail(user.getEmail());
    }
    person.setUri(getUserAboutLink(baseUri.endsWith("/") ? baseUri : baseUri + "/"));
  }
}
