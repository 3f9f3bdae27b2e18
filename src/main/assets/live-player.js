// Lists the channels; choosing one opens its card (the "match" view), whose button asks the app's
// native player to play it (HimanoonNative.playLive). The app closes the card when it opens the player.
(function () {
  var list = document.getElementById("channels");
  var status = document.getElementById("status");
  var match = document.getElementById("match");
  var current = null;

  function show(channels) {
    list.textContent = "";
    status.textContent = channels.length ? "" : "لا توجد قنوات";
    channels.forEach(function (channel) {
      var item = document.createElement("li");
      var button = document.createElement("button");
      button.className = "focusable channel";
      button.textContent = channel.name;
      button.addEventListener("click", function () { openMatch(channel); });
      item.appendChild(button);
      list.appendChild(item);
    });
    HimanoonControls.focusFirst();
  }

  function openMatch(channel) {
    current = channel;
    document.getElementById("match-name").textContent = channel.name;
    document.getElementById("match-group").textContent = channel.group || "";
    match.hidden = false;
    document.getElementById("match-play").focus();
  }

  document.getElementById("match-play").addEventListener("click", function () {
    if (current && window.HimanoonNative) HimanoonNative.playLive(current.id);
  });

  window.HimanoonReactNavigation = {
    isMatchOpen: function () { return !match.hidden; },
    closeMatch: function () {
      match.hidden = true;
      current = null;
      HimanoonControls.focusFirst();
    }
  };

  window.HimanoonGateway = {
    refresh: function () {
      return HimanoonGatewayApi.channels().then(show).catch(function (error) {
        status.textContent = "تعذر تحميل القنوات: " + error.message;
      });
    }
  };
})();
