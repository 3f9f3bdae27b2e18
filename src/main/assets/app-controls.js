// The remote's arrows move the focus between the page's buttons; OK clicks the focused one.
window.HimanoonControls = {
  focusable: function () {
    return Array.prototype.filter.call(document.querySelectorAll(".focusable"), function (element) {
      return element.offsetParent !== null;
    });
  },
  focusFirst: function () {
    var first = document.querySelector("#channels .focusable") || this.focusable()[0];
    if (first) first.focus();
  }
};

document.addEventListener("keydown", function (event) {
  var items = HimanoonControls.focusable();
  var index = items.indexOf(document.activeElement);
  var step = { ArrowDown: 1, ArrowRight: -1, ArrowUp: -1, ArrowLeft: 1 }[event.key];
  if (step === undefined || !items.length) return;
  event.preventDefault();
  items[(index + step + items.length) % items.length].focus();
});

document.getElementById("refresh").addEventListener("click", function () { HimanoonGateway.refresh(); });
HimanoonGateway.refresh();
