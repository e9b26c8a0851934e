// Fills the login form of the page with the user name and password that AutoLogin puts in below.
(function () {
  var user = 'uuuu';
  var pass = 'pppp';
  function set(field, value) {
    field.focus();
    field.value = value;
    field.dispatchEvent(new Event('input', { bubbles: true }));
    field.dispatchEvent(new Event('change', { bubbles: true }));
  }
  function fill(doc) {
    var inputs = doc.getElementsByTagName('input');
    for (var i = 0; i < inputs.length; i++) {
      if (inputs[i].type.toLowerCase() != 'password') {
        continue;
      }
      // The user name is the last visible text field before the password field.
      for (var j = i - 1; j >= 0; j--) {
        var type = inputs[j].type.toLowerCase();
        if ((type == 'text' || type == 'email' || type == 'tel') && inputs[j].offsetParent != null) {
          set(inputs[j], user);
          break;
        }
      }
      set(inputs[i], pass);
      return true;
    }
    return false;
  }
  if (!fill(document)) {
    for (var k = 0; k < window.frames.length; k++) {
      try {
        if (fill(window.frames[k].document)) {
          break;
        }
      } catch (e) {
        // A frame of another site cannot be read.
      }
    }
  }
})();
